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
 *       &lt;attribute name="number" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SmsAccount")
public class SmsAccount {

  /**
   * The XML attribute takes its name from this field, so renaming the field renames the attribute.
   * JAXB does not check required = true while unmarshalling unless a schema is set, so a missing
   * attribute leaves this null.
   */
  @XmlAttribute(required = true)
  protected String number;

  /**
   * Gets the value of the number property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getNumber() {
    return number;
  }

  /**
   * Sets the value of the number property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setNumber(String value) {
    this.number = value;
  }
}
