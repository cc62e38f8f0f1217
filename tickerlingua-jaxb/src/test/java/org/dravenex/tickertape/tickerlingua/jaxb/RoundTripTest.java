/*
 * Each example is read from disk, written to a string and read again, so the assertions check what
 * survives a full write and read, not just the first parse.
 */
package org.dravenex.tickertape.tickerlingua.jaxb;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;

import org.junit.Test;

/** The README's example documents, read, written and read again. */
public class RoundTripTest {

  static Object readAndWriteBack(String file) throws Exception {
    JAXBContext context = JAXBContext.newInstance(RoundTrip.ROOTS);
    StringWriter written = new StringWriter();
    // The path is relative to the working directory, so the tests must run where the examples
    // folder sits.
    context.createMarshaller().marshal(context.createUnmarshaller().unmarshal(new File("examples/" + file)), written);
    return context.createUnmarshaller().unmarshal(new StringReader(written.toString()));
  }

  @Test
  public void writesBackTheCountsAndAttributesItRead() throws Exception {
    TickerLingua lingua = (TickerLingua) readAndWriteBack("tickerlingua.xml");
    List<TwitterAccount> accounts = lingua.getTwitterAccounts().getTwitterAccount();
    assertEquals(2, accounts.size());
    // Attributes kept in getOtherAttributes are looked up by a QName with no namespace.
    assertEquals("builds", accounts.get(1).getOtherAttributes().get(new QName("username")));
    List<Tickertape> tapes = lingua.getTickertapes().getTickertape();
    assertEquals(2, tapes.size());
    assertEquals("alerts", tapes.get(1).getOtherAttributes().get(new QName("name")));
    assertEquals(3, tapes.get(1).getAny().size());
    // The cast needs the first child of the first tape to come back as a Ticker object.
    Ticker ticker = (Ticker) tapes.get(0).getAny().get(0);
    assertEquals("org.dravenex.tickertape.BuildTicker", ticker.getClazz());
    assertEquals(1, ticker.getProperties().getAny().size());

    // Each single-root example checks one field that must still hold after the second read.
    assertEquals("org.dravenex.tickertape.BuildTicker", ((Ticker) readAndWriteBack("ticker.xml")).getClazz());
    assertEquals("tw1", ((TwitterAccountRef) readAndWriteBack("twitter-account-ref.xml")).getRefid());
    assertEquals("+15550100", ((SmsAccount) readAndWriteBack("sms-account.xml")).getNumber());
  }
}
