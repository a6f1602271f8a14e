/*
 * Builds random DocumentViewModel instances as sample data. generateDocument fills one document: a
 * topic from the titles array, dates offset from the current clock, an unread flag, observers from
 * FakeTerminals and a message thread from FakeMessages. Both generateDocuments overloads choose a
 * sender and recipient for each document, call generateDocument, then sort the list. Each instance
 * keeps one Random that all its methods share.
 */
package com.selnenia.goodmanagement.controls.utils.fake;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

public class FakeDocuments {
    private final Random random;
    private final FakeTerminals terminals;
    private final FakeMessages messages;
    private final String[] titles = new String[]{
            "Утвердите план мероприятий на следующий квартал.",
            "Просьба предоставить отчет о выполнении проекта.",
            "Запланируйте встречу с потенциальным клиентом на следующей неделе.",
            "Прошу предоставить информацию о текущем статусе заказа.",
            "Обновите презентацию продукта с учетом последних изменений.",
            "Просьба организовать совещание для обсуждения стратегии развития компании.",
            "Подготовьте отчет о финансовых показателях за прошлый квартал.",
            "Просьба оформить заявку на закупку необходимого оборудования.",
            "Уточните сроки выполнения задачи и прогресс работы.",
            "Просьба предоставить список потенциальных клиентов для проспектирования.",
            "Согласуйте бюджет на маркетинговую кампанию.",
            "Подготовьте доклад о текущей рыночной ситуации и конкурентных трендах.",
            "Уточните детали проекта и определите роли и ответственности.",
            "Просьба подготовить пресс-релиз о новом продукте компании.",
            "Обсудите возможность проведения тренинга для сотрудников отдела продаж.",
            "Подготовьте предложение по улучшению внутренних коммуникаций.",
            "Просьба организовать встречу с ключевыми партнерами для обсуждения сотрудничества.",
            "Уточните критерии отбора кандидатов на вакансию и определите процедуру отбора.",
            "Просьба оформить запрос на техническую поддержку для решения проблемы.",
            "Согласуйте график проведения тренингов и развития навыков сотрудников.",
            "Подготовьте предложение по оптимизации бизнес-процессов в отделе."
    };

    public FakeDocuments() {
        this.random = new Random();
        this.terminals = new FakeTerminals();
        this.messages = new FakeMessages();
    }

    /**
     * Gives the same seed to this class and to both helpers, each of which keeps its own
     * generator, so the choices drawn here repeat for a seed; the dates still move with the
     * current clock.
     */
    public FakeDocuments(long seed) {
        this.random = new Random(seed);
        this.terminals = new FakeTerminals(seed);
        this.messages = new FakeMessages(seed);
    }

    public DocumentViewModel generateDocument(TerminalViewModel sender, TerminalViewModel recipient) {
        DocumentViewModel document = new DocumentViewModel();
        document.setSender(sender);
        document.setRecipient(recipient);
        document.setTopic(titles[random.nextInt(titles.length)]);
        // nextInt(origin, bound) excludes the bound, so creation falls between 3 days before and 9
        // days after now; for example, a draw of -3 gives now minus three days.
        document.setCreated(LocalDateTime.now().plusDays(random.nextInt(-3, 10)));
        // Adds 0 or 1 day to the creation time; this value is not taken from the message
        // timestamps below.
        document.setLastMessage(document.getCreated().plusDays(random.nextInt(0, 2)));
        // True only for draws above 0.8, so about one document in five is unread.
        document.setUnread(random.nextDouble() > 0.8);
        // Appends 1 to 4 generated observers to the list the model already holds.
        document.getObservers().addAll(this.terminals.generateTerminals(random.nextInt(1, 5)));
        document.getMessages().addAll(this.messages.generateMessages(
                random.nextInt(3, 10),
                sender,
                recipient));
        return document;
    }

    public List<DocumentViewModel> generateDocuments(int amount, TerminalViewModel terminal) {
        // A negative amount makes the ArrayList constructor throw IllegalArgumentException; zero
        // returns an empty list.
        var result = new ArrayList<DocumentViewModel>(amount);
        for (int i = 0; i < amount; i++) {
            var rand = random.nextDouble();
            // One draw sets the direction for both ends: above 0.5 the given terminal sends to a
            // new terminal, otherwise a new terminal sends to it, so each pass generates exactly
            // one terminal.
            var sender = rand > 0.5 ? terminal : this.terminals.generateTerminal();
            var recipient = rand > 0.5 ? this.terminals.generateTerminal() : terminal;
            result.add(generateDocument(sender, recipient));
        }
        // Boolean ordering puts false first, so reversing it lists unread documents first, and
        // ties are ordered by topic text; the cast selects the key-extractor overload of
        // thenComparing.
        result.sort(Comparator.comparing(DocumentViewModel::isUnread).reversed()
                .thenComparing((Function<DocumentViewModel, String>) DocumentViewModel::getTopic));
        return result;
    }

    public List<DocumentViewModel> generateDocuments(int amount, TerminalViewModel first, TerminalViewModel second) {
        var result = new ArrayList<DocumentViewModel>(amount);
        for (int i = 0; i < amount; i++) {
            var rand = random.nextDouble();
            // Uses the same direction rule as the overload above, but both ends are fixed
            // terminals, so no extra terminal is generated here.
            var sender = rand > 0.5 ? first : second;
            var recipient = rand > 0.5 ? second : first;
            result.add(generateDocument(sender, recipient));
        }
        result.sort(Comparator.comparing(DocumentViewModel::isUnread).reversed()
                .thenComparing((Function<DocumentViewModel, String>) DocumentViewModel::getTopic));
        return result;
    }
}
