/*
 * Holds one selectable item as two strings, an id and a display name, both null until set; the
 * getters and setters do no checks.
 */
package com.taltarel.models;

/**
 * One choice of a spinner-like list: the id sent to the server and the name shown.
 */
public final class SpinnerModel {
    private String id;
    private String name;

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
