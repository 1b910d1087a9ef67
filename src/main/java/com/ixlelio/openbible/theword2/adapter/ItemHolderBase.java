/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixlelio.openbible.theword2.adapter;

class ItemHolderBase{
    }
