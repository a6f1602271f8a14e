/*
 * Names the channels through which a contact can be reached.
 */
package com.selnenia.goodmanagement.api.enums;

public enum ContactType {
    Email,
    Viber,
    Whatsapp,
    Vk,
    Facebook,
    Telegram,
    Skype
}
