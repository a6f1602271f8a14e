/*
 * A three-button toggle that keeps a StatisticSpan property, which defaults to QUARTER, in step
 * with the selected button. Clicking a button sets span, and any change to span, whether by code
 * or by a click, selects the matching button. The group listener reselects the previous toggle
 * whenever the selection is cleared, so once a button is chosen one stays chosen. Both listeners
 * are held in fields and attached through weak wrappers.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.classes.enums.StatisticSpan;

import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class StatisticSpanToggle extends StackPane {

    //region Properties
    private final Property<StatisticSpan> span = new SimpleObjectProperty<>(StatisticSpan.QUARTER);
    public Property<StatisticSpan> spanProperty() { return span; }
    public StatisticSpan getSpan() { return span.getValue(); }
    public void setSpan(StatisticSpan value) { spanProperty().setValue(value);}
    //endregion

    //region Controls

    private ToggleGroup group;
    private ToggleButton tglQuarter;
    private ToggleButton tglHalf;
    private ToggleButton tglYear;

    /**
     * The wrappers hold only weak references, so these strong fields keep the lambdas alive as
     * long as the control lives. The group listener lambda reads the group field only when it
     * fires, so it is fine that group is still null while field initializers run.
     */
    private final ChangeListener<Toggle> groupChangeListener = buildGroupChangeListener();
    private final WeakChangeListener<Toggle> weakGroupChangeListener = new WeakChangeListener<>(groupChangeListener);

    private final ChangeListener<StatisticSpan> spanChangeListener = buildSpanChangeListener();
    private final WeakChangeListener<StatisticSpan> weakSpanChangeListener = new WeakChangeListener<>(spanChangeListener);


    //endregion

    //region Initialize

    public StatisticSpanToggle(){
        initialize();
        createControls();
        initializeEvents();
    }

    private void initialize(){
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("StatisticSpanToggle.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls(){
        HBox content = new HBox();

        tglQuarter = new ToggleButton();
        tglQuarter.setText("КВАРТАЛ");
        tglQuarter.setOnAction(e -> span.setValue(StatisticSpan.QUARTER));

        tglHalf = new ToggleButton();
        tglHalf.setText("ПОЛГОДА");
        tglHalf.setOnAction(e -> span.setValue(StatisticSpan.HALF_YEAR));

        tglYear = new ToggleButton();
        tglYear.setText("ГОД");
        tglYear.setOnAction(e -> span.setValue(StatisticSpan.YEAR));

        group = new ToggleGroup();
        group.getToggles().addAll(tglQuarter, tglHalf, tglYear);
        // The listener is attached before the first selection; on that first call ov is null, so
        // nothing is reselected.
        group.selectedToggleProperty().addListener(weakGroupChangeListener);
        // This matches the default span of QUARTER, so the button and the property agree from the
        // start without firing the span listener.
        group.selectToggle(tglQuarter);

        content.getChildren().addAll(tglQuarter, tglHalf, tglYear);
        getChildren().add(content);
    }

    //endregion

    //region Builders

    private ChangeListener<Toggle> buildGroupChangeListener(){
        return (obs, ov, nv) -> {
            // For example, clicking the already selected "ГОД" button deselects it, giving nv null
            // and ov tglYear, so tglYear is selected again. Its onAction then sets span to YEAR,
            // which is unchanged, so the span listener does not fire.
            if(nv == null && ov != null)
                group.selectToggle(ov);
        };
    }

    private ChangeListener<StatisticSpan> buildSpanChangeListener(){
        return (obs, ov, nv) -> updateSpan(nv);
    }

    //endregion

    //region Events

    private void initializeEvents(){
        span.addListener(weakSpanChangeListener);
    }

    private void updateSpan(StatisticSpan span){
        // A null span throws a NullPointerException at the switch, and any constant not listed
        // here leaves the selection unchanged.
        switch (span){
            case QUARTER: group.selectToggle(tglQuarter); break;
            case HALF_YEAR: group.selectToggle(tglHalf); break;
            case YEAR: group.selectToggle(tglYear); break;
        }
    }

    //endregion
}
