package com.daltevex.data.reader;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * Creates the tokenizers that split a line of delimited text into its fields; fields may be quoted with double quotes.
 * Each call returns a new tokenizer, so that readers do not share one.
 */
public class TokenizerFactory {

    private TokenizerFactory() {
    }

    /**
     * @return a new tokenizer of tab-separated fields
     */
    public static StrTokenizer getTabDelimitedInstance() {
        return StrTokenizer.getTSVInstance();
    }

    /**
     * @return a new tokenizer of comma-separated fields
     */
    public static StrTokenizer getCommaDelimitedInstance() {
        return StrTokenizer.getCSVInstance();
    }

}
