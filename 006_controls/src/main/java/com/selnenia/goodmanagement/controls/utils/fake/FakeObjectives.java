/*
 * Builds random ObjectiveViewModel instances as sample planning data. generateObjective fills one
 * model with a title, a level, and a start date and deadline set relative to today.
 * generateObjectives repeats it and orders the batch by start date. All picks come from one
 * Random, so the seeded constructor repeats the same picks for the same sequence of calls, but the
 * dates still move with the current day.
 */
package com.selnenia.goodmanagement.controls.utils.fake;

import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class FakeObjectives {
    private final Random random;

    public FakeObjectives() {
        this.random = new Random();
    }
    /**
     * A fixed seed makes the titles, levels and day offsets the same on every run; only
     * LocalDate.now() still changes.
     */
    public FakeObjectives(long seed) {
        this.random = new Random(seed);
    }

    /**
     * Each objective draws one title uniformly from this pool, so titles can repeat within a
     * batch.
     */
    private final String[] objective_titles = new String[] {
            "Повысить эффективность работы в отделе",
            "Расширить клиентскую базу",
            "Оптимизировать процессы внутри компании",
            "Улучшить коммуникацию между отделами",
            "Повысить качество продукта",
            "Разработать новые стратегии маркетинга",
            "Улучшить пользовательский интерфейс",
            "Повысить уровень удовлетворенности клиентов",
            "Улучшить процесс обратной связи с клиентами",
            "Развивать навыки командной работы",
            "Укрепить бренд компании на рынке",
            "Оптимизировать логистические процессы",
            "Внедрить новые технологии в производство",
            "Улучшить систему управления проектами",
            "Повысить уровень безопасности данных",
            "Улучшить процесс обучения сотрудников",
            "Повысить уровень клиентского сервиса",
            "Расширить ассортимент продукции",
            "Оптимизировать использование ресурсов",
            "Улучшить процесс закупок",
            "Разработать программу лояльности",
            "Повысить узнаваемость бренда",
            "Оптимизировать процесс производства",
            "Улучшить систему управления запасами",
            "Развивать навыки переговоров",
            "Укрепить партнерские отношения",
            "Внедрить систему автоматизации бизнес-процессов",
            "Повысить эффективность маркетинговых кампаний",
            "Улучшить качество обслуживания клиентов",
            "Разработать новые продуктовые линии",
            "Оптимизировать процесс управления проектами",
            "Улучшить систему обратной связи сотрудников",
            "Повысить уровень качества контроля",
            "Развивать навыки лидерства",
            "Укрепить позиции на рынке конкурентов",
            "Внедрить улучшенную систему отчетности",
            "Повысить уровень безопасности рабочей среды"
    };

    public ObjectiveViewModel generateObjective() {
        var objective = new ObjectiveViewModel();

        objective.setName(objective_titles[random.nextInt(objective_titles.length)]);
        // The level is drawn uniformly over every TaskLevel constant.
        objective.setLevel(TaskLevel.values()[random.nextInt(TaskLevel.values().length)]);
        // nextInt(-3, 10) yields -3 through 9, so the start falls between three days ago and nine
        // days ahead; a draw of -3 puts the start three days before today.
        objective.setStartline(LocalDate.now().plusDays(random.nextInt(-3, 10)));
        // The deadline adds 0 to 13 days to the start, so it is never before the start and can
        // equal it.
        objective.setDeadline(objective.getStartline().plusDays(random.nextInt(14)));

        return objective;
    }

    public List<ObjectiveViewModel> generateObjectives(int amount) {
        var result = new ArrayList<ObjectiveViewModel>(amount);

        // A zero amount leaves the list empty; a negative one already fails in the ArrayList
        // constructor.
        for(int i = 0; i < amount; i++) {
            result.add(generateObjective());
        }
        // List.sort is stable, so objectives with the same start date keep their generation order.
        result.sort(Comparator.comparing(ObjectiveViewModel::getStartline));
        return result;
    }
}
