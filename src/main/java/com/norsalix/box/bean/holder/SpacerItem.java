/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.norsalix.box.bean.holder;

public class SpacerItem {}
