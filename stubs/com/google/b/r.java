// Facade: Gson's JsonParseException under the name the code calls.
package com.google.b;

import com.google.gson.JsonParseException;

public class r extends JsonParseException {

    public r(Throwable cause) {
        super(cause);
    }
}
