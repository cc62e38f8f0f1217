/*
 * Builds one JAXB context from ROOTS and reuses its indenting marshaller, reading each argument
 * file with a fresh unmarshaller and printing the result to standard out.
 */
package org.dravenex.tickertape.tickerlingua.jaxb;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Reads each TickerLingua, Ticker, TwitterAccountRef or SmsAccount document named and writes it
 * back to standard out.
 */
public class RoundTrip {

  /**
   * RoundTripTest builds its context from this same array, so a root added here is accepted by
   * both.
   */
  public static final Class<?>[] ROOTS = {TickerLingua.class, Ticker.class, TwitterAccountRef.class, SmsAccount.class};

  public static void main(String[] args) throws Exception {
    JAXBContext context = JAXBContext.newInstance(ROOTS);
    Marshaller marshaller = context.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    for (String file : args) {
      marshaller.marshal(context.createUnmarshaller().unmarshal(new File(file)), System.out);
      System.out.println();
    }
  }
}
