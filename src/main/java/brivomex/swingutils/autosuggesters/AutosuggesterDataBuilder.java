package brivomex.swingutils.autosuggesters;

import java.util.ArrayList;

/**
 * Source of the rows an autosuggester shows. Implementations query the open company's records.
 */
public interface AutosuggesterDataBuilder {

    /**
     * Rows whose text contains input, at most rowNumber of them. An empty input matches every
     * row.
     */
    public ArrayList<AutosuggesterItem> getSuggestions(String input, Integer rowNumber);

    /**
     * Number of all rows the builder can offer, regardless of any input.
     */
    public long getCount();
}
