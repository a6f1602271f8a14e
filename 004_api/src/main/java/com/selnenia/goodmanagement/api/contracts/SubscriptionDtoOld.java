/*
 * Carries a subscription's type and its start, end and limited-access end times for Gson to read
 * and write. Each field accepts either a PascalCase or a camelCase JSON key on input, and is
 * written back under the PascalCase name.
 */
package com.selnenia.goodmanagement.api.contracts;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.SubscriptionType;

import java.time.ZonedDateTime;

@Deprecated
public class SubscriptionDtoOld {
    @SerializedName(value="Starts", alternate="starts")
    private ZonedDateTime starts;

    @SerializedName(value="Ends", alternate="ends")
    private ZonedDateTime ends;

    /**
     * A separate timestamp from ends; nothing here relates the two or checks their order.
     */
    @SerializedName(value="LimitedAccessEnds", alternate="limitedAccessEnds")
    private ZonedDateTime limitedAccessEnds;

    @SerializedName(value="Type", alternate="type")
    private SubscriptionType type;

    public ZonedDateTime getStarts() {
        return starts;
    }

    public void setStarts(ZonedDateTime starts) {
        this.starts = starts;
    }

    public ZonedDateTime getEnds() {
        return ends;
    }

    public void setEnds(ZonedDateTime ends) {
        this.ends = ends;
    }

    public ZonedDateTime getLimitedAccessEnds() {
        return limitedAccessEnds;
    }

    public void setLimitedAccessEnds(ZonedDateTime limitedAccessEnds) {
        this.limitedAccessEnds = limitedAccessEnds;
    }

    public SubscriptionType getType() {
        return type;
    }

    public void setType(SubscriptionType type) {
        this.type = type;
    }
}
