package org.dravenex.tickertape.tickerlingua.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *       &lt;sequence>
 *         &lt;element ref="{}Tickertape" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"tickertape"})
@XmlRootElement(name = "Tickertapes")
public class Tickertapes {

  // JAXB fills this field directly because there is no setter. It stays null until the first
  // Tickertape element is read or the getter is first called.
  @XmlElement(name = "Tickertape", required = true)
  protected List<Tickertape> tickertape;

  /**
   * Gets the value of the tickertape property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the tickertape property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getTickertape().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link Tickertape }
   * 
   * 
   */
  public List<Tickertape> getTickertape() {
    // Creating the list lazily means callers never get null, even when no Tickertape element was
    // read. The schema asks for at least one, but this list can still be empty.
    if (tickertape == null) {
      tickertape = new ArrayList<Tickertape>();
    }
    return this.tickertape;
  }

}
