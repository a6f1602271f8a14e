/*
 * Two message bubble kinds, Sended and Recieved.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum MessageBubbleType {
    Sended, Recieved
}
