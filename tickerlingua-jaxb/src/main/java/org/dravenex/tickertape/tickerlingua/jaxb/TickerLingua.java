package org.dravenex.tickertape.tickerlingua.jaxb;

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
 *         &lt;element ref="{}Globals" minOccurs="0"/>
 *         &lt;element ref="{}DravenexServices"/>
 *         &lt;element ref="{}DravenexUsers"/>
 *         &lt;element ref="{}DravenexProjects"/>
 *         &lt;element ref="{}Nabaztags" minOccurs="0"/>
 *         &lt;element ref="{}TwitterAccounts" minOccurs="0"/>
 *         &lt;element ref="{}FacebookAccounts" minOccurs="0"/>
 *         &lt;element ref="{}Tickertapes"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"globals", "dravenexServices", "dravenexUsers",
    "dravenexProjects", "nabaztags", "twitterAccounts", "facebookAccounts", "tickertapes"})
@XmlRootElement(name = "TickerLingua")
public class TickerLingua {

  // With field access, JAXB reads and writes these fields directly and marshals the elements in
  // propOrder order, which matches the schema sequence. A new element field must also be named in
  // propOrder, or creating the JAXB context fails. Globals is optional and may be null.
  @XmlElement(name = "Globals")
  protected Globals globals;
  // The schema requires this element, but JAXB only enforces that when a schema is set for
  // validation. A document that omits it still unmarshals and leaves this null. The same holds for
  // users, projects and tickertapes.
  @XmlElement(name = "DravenexServices", required = true)
  protected DravenexServices dravenexServices;
  @XmlElement(name = "DravenexUsers", required = true)
  protected DravenexUsers dravenexUsers;
  @XmlElement(name = "DravenexProjects", required = true)
  protected DravenexProjects dravenexProjects;
  // Nabaztags, TwitterAccounts and FacebookAccounts are optional. Each stays null when its element
  // is absent, so callers must check it before reading its list.
  @XmlElement(name = "Nabaztags")
  protected Nabaztags nabaztags;
  @XmlElement(name = "TwitterAccounts")
  protected TwitterAccounts twitterAccounts;
  @XmlElement(name = "FacebookAccounts")
  protected FacebookAccounts facebookAccounts;
  // Marshalled last, after every account list, as propOrder places it.
  @XmlElement(name = "Tickertapes", required = true)
  protected Tickertapes tickertapes;

  /**
   * Gets the value of the globals property.
   * 
   * @return possible object is {@link Globals }
   * 
   */
  public Globals getGlobals() {
    // This returns null when the document has no Globals element; no default object is built.
    return globals;
  }

  /**
   * Sets the value of the globals property.
   * 
   * @param value allowed object is {@link Globals }
   * 
   */
  public void setGlobals(Globals value) {
    this.globals = value;
  }

  /**
   * Gets the value of the dravenexServices property.
   * 
   * @return possible object is {@link DravenexServices }
   * 
   */
  public DravenexServices getDravenexServices() {
    return dravenexServices;
  }

  /**
   * Sets the value of the dravenexServices property.
   * 
   * @param value allowed object is {@link DravenexServices }
   * 
   */
  public void setDravenexServices(DravenexServices value) {
    this.dravenexServices = value;
  }

  /**
   * Gets the value of the dravenexUsers property.
   * 
   * @return possible object is {@link DravenexUsers }
   * 
   */
  public DravenexUsers getDravenexUsers() {
    return dravenexUsers;
  }

  /**
   * Sets the value of the dravenexUsers property.
   * 
   * @param value allowed object is {@link DravenexUsers }
   * 
   */
  public void setDravenexUsers(DravenexUsers value) {
    this.dravenexUsers = value;
  }

  /**
   * Gets the value of the dravenexProjects property.
   * 
   * @return possible object is {@link DravenexProjects }
   * 
   */
  public DravenexProjects getDravenexProjects() {
    return dravenexProjects;
  }

  /**
   * Sets the value of the dravenexProjects property.
   * 
   * @param value allowed object is {@link DravenexProjects }
   * 
   */
  public void setDravenexProjects(DravenexProjects value) {
    this.dravenexProjects = value;
  }

  /**
   * Gets the value of the nabaztags property.
   * 
   * @return possible object is {@link Nabaztags }
   * 
   */
  public Nabaztags getNabaztags() {
    return nabaztags;
  }

  /**
   * Sets the value of the nabaztags property.
   * 
   * @param value allowed object is {@link Nabaztags }
   * 
   */
  public void setNabaztags(Nabaztags value) {
    this.nabaztags = value;
  }

  /**
   * Gets the value of the twitterAccounts property.
   * 
   * @return possible object is {@link TwitterAccounts }
   * 
   */
  public TwitterAccounts getTwitterAccounts() {
    return twitterAccounts;
  }

  /**
   * Sets the value of the twitterAccounts property.
   * 
   * @param value allowed object is {@link TwitterAccounts }
   * 
   */
  public void setTwitterAccounts(TwitterAccounts value) {
    this.twitterAccounts = value;
  }

  /**
   * Gets the value of the facebookAccounts property.
   * 
   * @return possible object is {@link FacebookAccounts }
   * 
   */
  public FacebookAccounts getFacebookAccounts() {
    return facebookAccounts;
  }

  /**
   * Sets the value of the facebookAccounts property.
   * 
   * @param value allowed object is {@link FacebookAccounts }
   * 
   */
  public void setFacebookAccounts(FacebookAccounts value) {
    this.facebookAccounts = value;
  }

  /**
   * Gets the value of the tickertapes property.
   * 
   * @return possible object is {@link Tickertapes }
   * 
   */
  public Tickertapes getTickertapes() {
    return tickertapes;
  }

  /**
   * Sets the value of the tickertapes property.
   * 
   * @param value allowed object is {@link Tickertapes }
   * 
   */
  public void setTickertapes(Tickertapes value) {
    this.tickertapes = value;
  }

}
