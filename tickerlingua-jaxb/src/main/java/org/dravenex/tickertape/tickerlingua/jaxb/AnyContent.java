/*
 * Base for JAXB-bound types whose schema allows any child elements and attributes. Subclasses
 * inherit the "any" list, filled lax with instances of classes the context knows and DOM Elements
 * for all else, and the map of extra attributes. XmlTransient keeps this class out of the bound
 * type tree, so its fields act as the subclass's own, and FIELD access binds the fields directly
 * rather than through the getters.
 */
package org.dravenex.tickertape.tickerlingua.jaxb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.namespace.QName;

/**
 * Content of the elements whose schema keeps any children and attributes:
 * 
 * <pre>
 * &lt;sequence>
 *   &lt;any processContents="lax" minOccurs="0" maxOccurs="unbounded"/>
 * &lt;/sequence>
 * &lt;anyAttribute processContents="lax"/>
 * </pre>
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AnyContent {

  // Child elements: an instance of a class the JAXB context knows (Ticker, TwitterAccountRef,
  // SmsAccount, ...) for its element, a DOM Element for any other.
  @XmlAnyElement(lax = true)
  protected List<Object> any;
  /**
   * Created eagerly, so the map is never null. LinkedHashMap keeps the attributes in the order
   * they were put in.
   */
  @XmlAnyAttribute
  private Map<QName, String> otherAttributes = new LinkedHashMap<QName, String>();

  /**
   * Gets the child elements: the live list.
   */
  public List<Object> getAny() {
    // Created on first call, so callers always get a list, and items added through it are
    // marshalled.
    if (any == null) {
      any = new ArrayList<Object>();
    }
    return this.any;
  }

  /**
   * Gets a map that contains attributes that aren't bound to any typed property on this class.
   * 
   * @return always non-null
   */
  public Map<QName, String> getOtherAttributes() {
    return otherAttributes;
  }

}
