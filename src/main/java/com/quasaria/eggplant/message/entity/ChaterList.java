package com.quasaria.eggplant.message.entity;

/**
 * Only named as the element type of an unused list in Message_Fragment.
 */
public class ChaterList {
}
