package org.dravenex.tickertape.tickerlingua.jaxb;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type: one tickertape: its tickers and the accounts it writes
 * to. Its children and attributes are kept as {@link AnyContent} holds them.
 */
@XmlType(name = "")
@XmlRootElement(name = "Tickertape")
public class Tickertape extends AnyContent {
}
