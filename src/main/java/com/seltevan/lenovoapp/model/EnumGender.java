/*
 * Three gender codes, sent by JSONHelper as their constant names, like "M".
 */
package com.seltevan.lenovoapp.model;

public enum EnumGender {
	N, M, F
}
