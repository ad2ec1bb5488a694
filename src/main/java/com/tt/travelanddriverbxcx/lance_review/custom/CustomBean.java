package com.tt.travelanddriverbxcx.lance_review.custom;

/**
 * Base of the beans CustomAdapter shows; holderType picks the row's holder.
 */
public class CustomBean {
    protected int holderType;

    public CustomBean() {
    }

    public CustomBean(int holderType) {
        this.holderType = holderType;
    }
}
