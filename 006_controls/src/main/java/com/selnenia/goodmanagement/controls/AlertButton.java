/*
 * Shows a queue of text messages one at a time in a small closable button pinned to the
 * bottom-left corner of a StackPane. A caller passes messages to show; the control fades in with
 * the next queued message and starts a five-second timer. When the timer fires or the user clicks,
 * it fades out and then displays the next queued message, if any. The isShowing flag, the timeline
 * field and the message queue together keep only one message on screen at a time.
 */
package com.selnenia.goodmanagement.controls;

import com.jfoenix.effects.JFXDepthManager;
import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Queue;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class AlertButton extends AnchorPane {

    /**
     * A PriorityQueue hands messages out in natural String order, not arrival order: if "b" and
     * then "a" are queued while a message is on screen, "a" is shown next.
     */
    private final Queue<String> messages;
    private final StackPane controlContainer;
    private final MFXButton button;
    /**
     * Non-null only while an auto-close is pending; closeButton uses null to tell that a close is
     * already under way.
     */
    private Timeline timeline;
    /**
     * Set when a message is put on screen and cleared only after the fade-out finishes, so
     * messages queued during a fade-out wait for it to end.
     */
    private boolean isShowing = false;

    public AlertButton(StackPane controlContainer) {
        this.controlContainer = controlContainer;
        // The control inserts itself into the given container, so constructing it is enough to
        // place it on screen.
        this.controlContainer.getChildren().add(this);
        messages = new PriorityQueue<>();

        button = buildButton();

        initialize();

        getChildren().add(button);
    }

    private void initialize() {
        getStylesheets()
                .add(Objects.requireNonNull(getClass().getResource("css/AlertButton.css")).toExternalForm());

        StackPane.setAlignment(this, Pos.BOTTOM_LEFT);
        StackPane.setMargin(this, new Insets(0., 0., 5., 5.));

        setVisible(false);
        // With pick-on-bounds off, the empty parts of this pane let mouse events reach the nodes
        // underneath; only the button itself takes clicks.
        setPickOnBounds(false);

        // Adds a level-4 JFoenix drop shadow so the alert stands out above the content.
        JFXDepthManager.setDepth(this, 4);
    }

    private MFXButton buildButton() {
        MFXButton result = new MFXButton();

        result.getStyleClass().add("information-text");
        // GRAPHIC_ONLY hides the button's own text; the label below is bound to that text, so
        // setText on the button shows the message inside the graphic with wrapping.
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // A click anywhere on the button closes the message before its timer runs out.
        result.setOnAction(event -> closeButton());
        Label label = new Label();
        label.setWrapText(true);
        label.setMaxWidth(Double.MAX_VALUE);
        label.textProperty().bind(result.textProperty());
        HBox.setHgrow(label, Priority.ALWAYS);
        MaterialIcon icon = new MaterialIcon(IconCode.CLOSE);
        icon.setIconSize(12.);
        icon.setFill(Color.WHITE);
        HBox content = new HBox(10., label, icon);
        content.setPadding(new Insets(5.));
        content.setFillHeight(true);
        content.setAlignment(Pos.CENTER_LEFT);
        result.setGraphic(content);

        AnchorPane.setLeftAnchor(result, 0.);
        AnchorPane.setBottomAnchor(result, 0.);

        return result;
    }

    /**
     * Queues the message and shows it at once only when nothing is on screen; otherwise
     * closeButton's finish handler shows it later.
     */
    public void show(String message) {
        messages.offer(message);
        if (!isShowing) {
            showButton();
        }
    }

    private void showButton() {
        // poll removes the message, so each queued message is shown once.
        button.setText(messages.poll());
        isShowing = true;
        VisibilityAnimation animation = new VisibilityAnimation(controlContainer, this, false);
        animation.play();
        timeline = new Timeline(
                new KeyFrame(
                        Duration.seconds(5.),
                        event -> closeButton()
                )
        );
        timeline.setAutoReverse(false);
        timeline.play();
    }

    private void closeButton() {
        // Returns early when no auto-close is pending, so a click during fade-out or a timer
        // firing after a click does not start a second fade-out.
        if (timeline == null) {
            return;
        }
        timeline.stop();
        timeline = null;

        VisibilityAnimation animation = new VisibilityAnimation(controlContainer, this, true);
        animation.play();
        // Registering the handler after play still works because it runs only when the fade-out
        // ends; it clears the flag and then shows the next queued message.
        animation.setOnFinished(event -> {
            isShowing = false;
            if (messages.size() > 0) {
                showButton();
            }
        });
    }

    private static class VisibilityAnimation extends CachedTransition {

        /**
         * The visible argument is the visibility to fade away from: false fades opacity 0 to 0.5
         * to 1 and makes the node visible and managed at the end; true runs the reverse.
         */
        VisibilityAnimation(StackPane view, Node control, boolean visible) {
            super(view, new Timeline(
                    new KeyFrame(
                            Duration.millis(0),
                            new KeyValue[] {
                                    new KeyValue(control.opacityProperty(), visible ? 1 : 0, Interpolator.EASE_BOTH),
                                    new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE),
                                    new KeyValue(control.managedProperty(), visible, Interpolator.DISCRETE)
                            }
                    ),
                    new KeyFrame(
                    Duration.millis(500),
                    new KeyValue[] {
                            new KeyValue(control.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
                            new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE),
                            new KeyValue(control.managedProperty(), visible, Interpolator.DISCRETE)
                    }
                    ),
                    new KeyFrame(
                    Duration.millis(1000),
                    new KeyValue[] {
                            new KeyValue(control.opacityProperty(), visible ? 0 : 1, Interpolator.EASE_BOTH),
                            new KeyValue(control.visibleProperty(), !visible, Interpolator.DISCRETE),
                            new KeyValue(control.managedProperty(), !visible, Interpolator.DISCRETE)
                    }
            )
            ));
            // The cycle duration of 0.25 s is shorter than the 1000 ms keyframe timeline passed to
            // the superclass.
            setCycleDuration(Duration.seconds(0.25));
            setDelay(Duration.seconds(0.0));
        }
    }
}
