/*
 * Holds the starter tip texts and their priorities in two parallel static arrays that are meant to
 * be read together by index.
 */
package brivomex.updatedata;

/**
 * Tips inserted into the tips table when the 1.4.2 update step creates it. tipPriorities[i] is
 * the priority of tips[i]; a higher priority is shown first.
 */
public class Tips {

    /**
     * Each entry is an HTML fragment that opens with the same inline font style. The order matters
     * because tipPriorities is matched to it by position.
     */
    public static final String[] tips = {
        "<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> Fill in your <b>company details</b> and logo first: they appear on every document you issue. </p>",
        "<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> A client or product typed in a new document can be saved for later use, so you don't have to enter it again. </p>",
        "<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> Record a payment on an invoice to keep track of what is still due. Partially paid invoices show the remaining amount. </p>",
        "<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> An estimate can be turned into an invoice with one click, keeping all its items and prices. </p>",
        "<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> Make regular <b>backups</b> of your data and keep a copy on another drive. </p>",
        "<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> Set up the taxes you use once, then pick them from the list on each product line. </p>",
        "<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> Documents can be saved as PDF and sent by email straight from the preview window. </p>"
    };

    /**
     * There must be exactly as many values as there are tips, seven here. tips[0] gets 7, the
     * highest. Some values repeat, such as the two 6s and the two 5s, and equal values do not set
     * any order between their tips.
     */
    public static final int[] tipPriorities = {
        7,
        6,
        6,
        5,
        5,
        4,
        4
    };

}
