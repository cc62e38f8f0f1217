package org.dravenex.tickertape.tickerlingua.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="refid" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "TwitterAccountRef")
public class TwitterAccountRef {

  /**
   * The XML attribute takes its name from this field, so renaming the field renames the attribute.
   * JAXB does not check required = true while unmarshalling unless a schema is set, so this may be
   * null.
   */
  @XmlAttribute(required = true)
  protected String refid;

  /**
   * Gets the value of the refid property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getRefid() {
    return refid;
  }

  /**
   * Sets the value of the refid property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setRefid(String value) {
    this.refid = value;
  }

}
