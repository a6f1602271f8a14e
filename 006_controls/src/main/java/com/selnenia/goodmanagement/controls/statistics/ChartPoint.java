/*
 * Renders one chart data point as a small circular icon centred on a settable location, with a
 * hover popup that shows the point's date and value. The popup shares the point's date, value and
 * incline properties, so its labels, style class and connector colour follow later changes. Layout
 * X and Y are bound to the location and the node's own size, so moving a point only requires
 * setting location. Showing the popup fades it in, and hiding plays the same animation in reverse
 * before actually closing the popup window.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.jfoenix.effects.JFXDepthManager;
import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.ChartPointStatus;

import java.time.LocalDate;
import java.util.Objects;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class ChartPoint extends StackPane {
    // Access to the supported features
    //
    private final DoubleProperty value = new SimpleDoubleProperty(0);
    public DoubleProperty valueProperty() {
        return this.value;
    }
    public double getValue() { return this.value.get(); }
    public void setValue(double value) {
        this.value.set(value);
    }

    private final Property<LocalDate> date = new SimpleObjectProperty<>(null);
    public Property<LocalDate> dateProperty() {
        return this.date;
    }
    public LocalDate getDate() {
        return this.date.getValue();
    }
    public void setDate(LocalDate value) {
        this.date.setValue(value);
    }

    /**
     * This is the point's centre in parent coordinates. updateLayoutX and updateLayoutY subtract
     * half the node size from it.
     */
    private final Property<Point2D> location = new SimpleObjectProperty<>(new Point2D(0, 0));
    public Property<Point2D> locationProperty() {
        return this.location;
    }
    public Point2D getLocation() {
        return this.location.getValue();
    }
    public void setLocation(Point2D value) {
        this.location.setValue(value);
    }

    private final Property<Color> fill = new SimpleObjectProperty<>(Color.RED);
    public Property<Color> fillProperty() {
        return this.fill;
    }
    public Color getFill() {
        return this.fill.getValue();
    }
    public void setFill(Color value) {
        this.fill.setValue(value);
    }

    /**
     * Selects the popup's style class and the colour of its connector. Both are re-evaluated
     * whenever this value changes.
     */
    private final Property<ChartPointStatus> incline = new SimpleObjectProperty<>(ChartPointStatus.DECLINE);
    public Property<ChartPointStatus> inclineProperty() {
        return this.incline;
    }
    public void setIncline(ChartPointStatus value) {
        this.incline.setValue(value);
    }
    public ChartPointStatus getIncline() { return this.incline.getValue(); }

    // Info panel shown when hovering over the point
    //
    private ChartPointInfo infoPanel;

    // ############################## CONSTRUCTORS #####################################

    public ChartPoint() {
        // initialize() creates infoPanel, which the mouse handlers registered in
        // initializeEvents() rely on.
        this.initialize();
        this.initializeEvents();
    }

    // ############################### PRIVATE/PROTECTED METHODS #######################

    private void initialize() {
        // Build the icon
        //
        IconNode icon = new IconNode();
        icon.setIconCode(GoogleMaterialDesignIcons.BRIGHTNESS_1);
        icon.setIconSize(13);
        // Binding the icon fill means setting fill recolours the dot immediately.
        icon.fillProperty().bind(this.fill);

        // Build the info panel
        //
        this.infoPanel = new ChartPointInfo(this.date, this.value, this.incline);

        // Create the children
        //
        this.getChildren().add(icon);
    }

    /**
     * These bindings recompute the layout whenever the location, bounds or size change. This keeps
     * the icon centred as it gets its real size.
     */
    private void initializeEvents() {
        // Make sure the position fits the location
        //
        this.layoutXProperty().bind(Bindings.createDoubleBinding(this::updateLayoutX, this.boundsInLocalProperty(),
                this.locationProperty(), this.widthProperty(), this.heightProperty()));
        this.layoutYProperty().bind(Bindings.createDoubleBinding(this::updateLayoutY, this.boundsInLocalProperty(),
                this.locationProperty(), this.widthProperty(), this.heightProperty()));

        // Events for displaying the info panel
        //
        this.setOnMouseEntered(event -> {
            // The point's bounds are converted to screen coordinates, because the popup is
            // positioned in screen space.
            Bounds bounds = this.localToScreen(this.getBoundsInLocal());
            // The offsets place the popup to the left of and above the point's centre, so its
            // content and downward connector appear over the point.
            this.infoPanel.show(this.getScene().getWindow(), bounds.getCenterX() - 55, bounds.getMinY() - 62);
        });
        this.setOnMouseExited(event -> {
            this.infoPanel.hide();
        });
    }

    private double updateLayoutX() {
        // Centres the node on the location. With x = 100 and a width of 13, this gives snap(93.5)
        // = 93.5.
        return this.snap(this.location.getValue().getX() - this.getWidth() / 2);
    }

    private double updateLayoutY() {
        return this.snap(this.location.getValue().getY() - this.getHeight() / 2);
    }

    /**
     * Truncates the coordinate and moves it to the pixel center
     */
    private static double snap(double coordinate) {
        // The cast truncates toward zero. For example, 12.7 becomes 12.5 and -3.7 becomes -2.5.
        return (int)coordinate + 0.5;
    }

    // ############################### STATIC CLASSES ##################################

    private static class ChartPointInfo extends Popup {
        // Animating the display
        //
        private ShowAnimation animation;

        // UI Elements
        //
        private VBox presenter;

        // Tracks the listeners attached by this panel
        //
        private final WeakListenerManager listenerManager = new WeakListenerManager();

        // ############################# CONSTRUCTORS ##################################

        public ChartPointInfo(Property<LocalDate> date, DoubleProperty value, Property<ChartPointStatus> incline) {
            // The presenter must exist before the animation is built, because ShowAnimation
            // animates its opacity.
            this.buildUserInterface(date, value, incline);
            this.initializeAnimations();
        }

        // ############################## PRIVATE/PROTECTED METHODS ####################

        private void buildUserInterface(Property<LocalDate> date, DoubleProperty value, Property<ChartPointStatus> incline) {
            this.presenter = this.buildPresenter(date, value, incline);

            this.getContent().add(this.presenter);
        }

        private VBox buildPresenter(Property<LocalDate> date, DoubleProperty value, Property<ChartPointStatus> incline) {
            // Presenter with no opacity and middle-aligned
            //
            VBox result = new VBox();
            // The presenter starts fully transparent, so nothing is visible until the show
            // animation raises its opacity.
            result.setOpacity(0);
            result.setAlignment(Pos.CENTER);

            // Build content elements
            //
            VBox content = buildContent(date, value, incline);
            SVGPath connector = buildConnector(incline);

            // Assemble the result
            //
            result.getChildren().addAll(content, connector);
            JFXDepthManager.pop(result);

            return result;
        }

        private VBox buildContent(Property<LocalDate> date, DoubleProperty value, Property<ChartPointStatus> incline) {
            // Build the container
            //
            VBox result = new VBox();
            result.setAlignment(Pos.CENTER);
            // The stylesheet is resolved relative to this class. requireNonNull turns a missing
            // resource into a NullPointerException right here.
            result.getStylesheets().add(Objects.requireNonNull(getClass().getResource("Chart.css")).toExternalForm());
            result.getStyleClass().add("chart-point-info-pane");

            // Sets the initial style class. The listener below keeps exactly one of the four
            // incline classes on the pane afterwards.
            switch (incline.getValue()) {
                case DECLINE:
                    result.getStyleClass().add("chart-point-decline");
                    break;
                case INCLINE:
                    result.getStyleClass().add("chart-point-incline");
                    break;
                case DAILY_ACTUAL:
                    result.getStyleClass().add("chart-point-daily-actual");
                    break;
                case DAILY_QUOTA:
                    result.getStyleClass().add("chart-point-daily-quota");
                    break;
            }

            // On each change, the other three status classes are removed before the current one is
            // added, so styles never stack.
            listenerManager.addChangeListener(incline, (observable, oldValue, newValue) -> {
                switch (incline.getValue()) {
                    case DECLINE:
                        result.getStyleClass().remove("chart-point-incline");
                        result.getStyleClass().remove("chart-point-daily-actual");
                        result.getStyleClass().remove("chart-point-daily-quota");
                        result.getStyleClass().add("chart-point-decline");
                        break;
                    case INCLINE:
                        result.getStyleClass().remove("chart-point-decline");
                        result.getStyleClass().remove("chart-point-daily-actual");
                        result.getStyleClass().remove("chart-point-daily-quota");
                        result.getStyleClass().add("chart-point-incline");
                        break;
                    case DAILY_ACTUAL:
                        result.getStyleClass().remove("chart-point-decline");
                        result.getStyleClass().remove("chart-point-incline");
                        result.getStyleClass().remove("chart-point-daily-quota");
                        result.getStyleClass().add("chart-point-daily-actual");
                        break;
                    case DAILY_QUOTA:
                        result.getStyleClass().remove("chart-point-decline");
                        result.getStyleClass().remove("chart-point-incline");
                        result.getStyleClass().remove("chart-point-daily-actual");
                        result.getStyleClass().add("chart-point-daily-quota");
                        break;
                }
            });

            // Add content
            //
            Label dateLabel = new Label();
            dateLabel.getStyleClass().setAll("chart-point-info-text");
            // A null date shows today's date instead, and the text rebinds whenever the date
            // changes.
            dateLabel.textProperty().bind(Bindings.createStringBinding(() ->
                    DateTimeConverter.toString(date.getValue() != null ? date.getValue() : LocalDate.now(), "dd.MM.yy"), date));

            Label valueLabel = new Label();
            valueLabel.getStyleClass().add("chart-point-info-text");
            // Shows two decimals using the default locale, so the decimal separator depends on it.
            valueLabel.textProperty().bind(Bindings.createStringBinding(() -> String.format("%.2f", value.get()), value));

            // Assemble
            //
            result.getChildren().addAll(dateLabel, valueLabel);

            return result;
        }

        private SVGPath buildConnector(Property<ChartPointStatus> incline) {
            // Triangular connector below the content
            //
            SVGPath result = new SVGPath();

            // A downward-pointing triangle 10 units wide and 10 tall, placed under the content as
            // the popup's pointer.
            String path = "M 0 0 L 10 0 L 5 10 z";

            result.setContent(path);
            result.fillProperty().bind(Bindings.createObjectBinding(() -> {
                Color color;

                // INCLINE and DAILY_ACTUAL share one colour, while DECLINE and DAILY_QUOTA each
                // have their own.
                switch (incline.getValue()) {
                    case DECLINE:
                        color = Color.web("#f7464a");
                        break;
                    case INCLINE:
                    case DAILY_ACTUAL:
                        color = Color.web("#0000a0");
                        break;
                    case DAILY_QUOTA:
                        color = Color.web("#5e5e5e");
                        break;
                    default:
                        // Only reachable for a status value outside the four handled cases.
                        throw new IncompatibleClassChangeError();
                }

                return color;
            }, incline));

            return result;
        }

        private void initializeAnimations() {
            this.animation = new ShowAnimation(this.presenter);
        }

        // ############################### OVERRIDDEN METHODS ##########################

        @Override
        public void show(Window ownerWindow, double anchorX, double anchorY) {
            super.show(ownerWindow, anchorX, anchorY);

            // A rate of 1 plays the fade-in forward.
            animation.setRate(1);
            // Clears the handler a pending hide() may have set. Without this, re-entering during a
            // fade-out would close the popup once the fade-in finishes.
            animation.setOnFinished(null);
            animation.play();
        }

        @Override
        public void hide() {
            // A rate of -1 replays the fade in reverse, taking the opacity back to 0.
            animation.setRate(-1);
            // Calls Popup's hide directly, because this class's own hide() would just restart the
            // animation.
            animation.setOnFinished(event -> ChartPointInfo.super.hide());
            animation.play();
        }
    }

    private static class ShowAnimation extends CachedTransition {
        ShowAnimation(VBox container) {
            // Opacity stays at 0 through the first millisecond, then eases to 1 by the 100 ms
            // keyframe.
            super(container, new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(container.opacityProperty(),
                        0, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(1), new KeyValue(container.opacityProperty(),
                        0, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(100), new KeyValue(container.opacityProperty(),
                        1, Interpolator.EASE_BOTH))));
            // The transition has a cycle duration of 0.75 seconds and starts without delay.
            this.setCycleDuration(Duration.seconds(0.75));
            this.setDelay(Duration.seconds(0));
        }
    }
}
