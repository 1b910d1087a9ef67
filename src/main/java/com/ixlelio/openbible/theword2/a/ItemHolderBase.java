package com.ixlelio.openbible.theword2.a;

/**
 * Package-private with no members; visible only inside this package.
 */
class ItemHolderBase{
    }
