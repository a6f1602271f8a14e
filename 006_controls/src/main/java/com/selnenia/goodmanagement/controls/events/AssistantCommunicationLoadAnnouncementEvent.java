/*
 * Declares an empty class with no members that extends nothing but Object.
 */
package com.selnenia.goodmanagement.controls.events;

public class AssistantCommunicationLoadAnnouncementEvent {
}
