/*
 * Generates message threads with filler text between a fixed sender and recipient, using one
 * Random per instance that can be seeded.
 */
package com.selnenia.goodmanagement.controls.utils.fake;

import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.utils.LoremIpsum;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FakeMessages {

    private final Random random;

    public FakeMessages() {
        this.random = new Random();
    }

    public FakeMessages(long seed) {
        this.random = new Random(seed);
    }

    public MessageViewModel generateMessage(LocalDateTime created, TerminalViewModel sender, TerminalViewModel recipient) {
        MessageViewModel message = new MessageViewModel();
        message.setCreated(created);
        message.setSender(sender);
        message.setRecipient(recipient);
        // The word-count argument is drawn from 10 to 19, because the upper bound is exclusive.
        message.setText(LoremIpsum.generateRandomSentence(random.nextInt(10, 20)));
        return message;
    }

    public List<MessageViewModel> generateMessages(int amount, TerminalViewModel sender, TerminalViewModel recipient) {
        // The thread starts 0 to 24 hours before now, and this start does not depend on any
        // document's dates.
        LocalDateTime start = LocalDateTime.now().minusHours(random.nextInt(25));
        List<MessageViewModel> result = new ArrayList<>(amount);
        for (int i = 0; i < amount; i++) {
            MessageViewModel msg = this
                    .generateMessage(start, sender, recipient);
            result.add(msg);
            // Each message takes the current time before the clock moves forward 0 to 59 minutes,
            // so timestamps never decrease and may repeat; for example, a start of 10:00 with
            // draws 15 and 0 gives 10:00, 10:15, 10:15.
            start = start.plusMinutes(random.nextInt(60));
        }
        return result;
    }
}
