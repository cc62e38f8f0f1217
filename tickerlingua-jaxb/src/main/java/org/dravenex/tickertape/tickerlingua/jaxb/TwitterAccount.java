package org.dravenex.tickertape.tickerlingua.jaxb;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type: one Twitter account, which TwitterAccountRef elements
 * name by refid. Its children and attributes are kept as {@link AnyContent} holds them.
 */
@XmlType(name = "")
@XmlRootElement(name = "TwitterAccount")
public class TwitterAccount extends AnyContent {
}
