/*
 * Jackson bean for the set of completed picture names.
 */
package com.norsalix.box.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

/**
 * {"complete": [names]}, the key PixelRepository.setComplete writes.
 */
public class Completed {
    /**
     * Maps the JSON key complete onto this field, whose own name is completed.
     */
    @JsonProperty("complete")
    private Set<String> completed;

    public Set<String> getCompleted() {
        return completed;
    }

    public void setCompleted(Set<String> completed) {
        this.completed = completed;
    }
}
