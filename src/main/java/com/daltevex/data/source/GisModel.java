package com.daltevex.data.source;

import java.io.Serializable;

/**
 * The geographic settings of an InfoScope dataset, held by SimpleInfoModel; a new dataset has none.
 */
public class GisModel implements Serializable {
    static final long serialVersionUID = 1L;
}
