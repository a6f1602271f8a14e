/*
 * Zooms a target node by scaling it while keeping the point under the cursor in place, inside a
 * scroll pane. The target is wrapped in a Group so its scaled size sets the scroll extent, and the
 * Group sits in a centered VBox that catches modifier-plus-wheel events. Wheel and plus/minus key
 * zooms both go through onScroll, which changes scale, reapplies it and recomputes the scroll
 * values. Dragging with the middle mouse button pans.
 */
package com.selnenia.goodmanagement.controls;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;

public class ZoomableScrollPane extends MFXScrollPane {

    /**
     * Exponent per wheel unit: a delta of 10 gives exp(0.2) ≈ 1.221 and -10 gives ≈ 0.819, so a
     * zoom in and a zoom out cancel.
     */
    private final double zoomIntensity = 0.02;
    private final Node target;
    private final Node zoomNode;
    /**
     * Starting scale, applied to the target by updateScale at the end of the constructor.
     */
    private final DoubleProperty scale = new SimpleDoubleProperty(0.7);

    public DoubleProperty scaleProperty() {
        return scale;
    }

    public double getScale() {
        return scale.get();
    }

    public ZoomableScrollPane(Node target) {
        super();
        this.target = target;
        // The Group's layout bounds include the target's scale, so the scrollable area grows and
        // shrinks with the zoom.
        zoomNode = new Group(target);
        setContent(outerNode(zoomNode));

        setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        setFitToHeight(true);
        setFitToWidth(true);

        // Panning is enabled only while the middle mouse button is held
        setOnMousePressed(e -> {
            if (e.getButton() == MouseButton.MIDDLE) setPannable(true);
        });
        setOnMouseReleased(e -> {
            if (e.getButton() == MouseButton.MIDDLE) setPannable(false);
        });
        setOnKeyPressed(e -> {
            // Plus keys zoom in and minus keys zoom out by a fixed delta of 10, around a point
            // built from the bounds centres; consuming the event keeps other handlers from acting
            // on the key.
            if (e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
                if (e.getCode() == KeyCode.ADD || e.getCode() == KeyCode.EQUALS) {
                    e.consume();
                    onScroll(10, new Point2D(zoomNode.getBoundsInLocal().getCenterX(), target.getBoundsInLocal().getCenterY()));
                }
                if (e.getCode() == KeyCode.SUBTRACT || e.getCode() == KeyCode.MINUS) {
                    e.consume();
                    onScroll(-10, new Point2D(zoomNode.getBoundsInLocal().getCenterX(), target.getBoundsInLocal().getCenterY()));
                }
            }
        });
        updateScale();
    }

    private Node outerNode(Node node) {
        Node outerNode = centeredNode(node);
        outerNode.setOnScroll(e -> {
            if (e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
                e.consume();
                // The wheel movement is taken in text units, and the event's x and y are in this
                // VBox's coordinates, which onScroll maps down into the target.
                onScroll(e.getTextDeltaY(), new Point2D(e.getX(), e.getY()));
            }
        });
        return outerNode;
    }

    private Node centeredNode(Node node) {
        VBox vBox = new VBox(node);
        vBox.setAlignment(Pos.CENTER);
        return vBox;
    }

    private void updateScale() {
        target.setScaleX(getScale());
        target.setScaleY(getScale());
    }

    // Zooms and adjusts the scroll position so the given point stays in place
    private void onScroll(double wheelDelta, Point2D mousePoint) {
        double zoomFactor = Math.exp(wheelDelta * zoomIntensity);
        Bounds innerBounds = zoomNode.getLayoutBounds();
        Bounds viewportBounds = getViewportBounds();
        // Turns the 0–1 scroll value into a pixel offset: an hvalue of 0.5 with content 2000 wide
        // and a viewport 1000 wide gives valX 500.
        double valX = this.getHvalue() * (innerBounds.getWidth() - viewportBounds.getWidth());
        double valY = this.getVvalue() * (innerBounds.getHeight() - viewportBounds.getHeight());
        scale.set(scale.get() * zoomFactor);
        updateScale();
        // Forces a layout pass so zoomNode's bounds reflect the new scale before they are read
        // below.
        this.layout();
        Point2D posInZoomTarget = target.parentToLocal(zoomNode.parentToLocal(mousePoint));
        // A point p in target space moves by p·(zoomFactor−1) when scaled; deltaTransform turns
        // that into a parent-space shift without any translation.
        Point2D adjustment = target.getLocalToParentTransform().deltaTransform(posInZoomTarget.multiply(zoomFactor - 1));
        Bounds updatedInnerBounds = zoomNode.getBoundsInLocal();
        // Adding the shift keeps the point in place: continuing the example, a 100 px shift with
        // new content 2400 wide gives (500+100)/(2400−1000) ≈ 0.43.
        this.setHvalue((valX + adjustment.getX()) / (updatedInnerBounds.getWidth() - viewportBounds.getWidth()));
        this.setVvalue((valY + adjustment.getY()) / (updatedInnerBounds.getHeight() - viewportBounds.getHeight()));
    }
}
