package org.dravenex.tickertape.tickerlingua.jaxb;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type: the Nabaztag devices. Its children and attributes are
 * kept as {@link AnyContent} holds them.
 */
@XmlType(name = "")
@XmlRootElement(name = "Nabaztags")
public class Nabaztags extends AnyContent {
}
