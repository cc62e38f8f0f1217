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
 *         &lt;element ref="{}TwitterAccount" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"twitterAccount"})
@XmlRootElement(name = "TwitterAccounts")
public class TwitterAccounts {

  // JAXB fills this field directly because there is no setter. It stays null until the first
  // TwitterAccount element is read or the getter is first called.
  @XmlElement(name = "TwitterAccount", required = true)
  protected List<TwitterAccount> twitterAccount;

  /**
   * Gets the value of the twitterAccount property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the twitterAccount property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getTwitterAccount().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link TwitterAccount }
   * 
   * 
   */
  public List<TwitterAccount> getTwitterAccount() {
    // Creating the list lazily means callers never get null and can add to it in place. The schema
    // asks for at least one TwitterAccount, but an empty list is possible here.
    if (twitterAccount == null) {
      twitterAccount = new ArrayList<TwitterAccount>();
    }
    return this.twitterAccount;
  }

}
