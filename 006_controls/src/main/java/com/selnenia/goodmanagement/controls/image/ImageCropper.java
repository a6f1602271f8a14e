/*
 * A control for picking an image file and cutting a square region from it, shown through a
 * circular window, into a result image. Until a source exists only the load button is visible;
 * loadImage sets source, which swaps the button for the editor. Dragging one of four corner
 * markers, or the zone between them, moves the markers. Bindings carry that move from the markers
 * to rctZone, then to crlCutout, then to the curtain clip. The clip listener calls updateCropping,
 * which maps rctZone from editor coordinates to source pixels and writes result, shown in a round
 * preview.
 */
package com.selnenia.goodmanagement.controls.image;

import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.io.File;
import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.stage.FileChooser;

import static javafx.beans.binding.Bindings.createBooleanBinding;
import static javafx.beans.binding.Bindings.createDoubleBinding;
import static javafx.beans.binding.Bindings.createObjectBinding;

public class ImageCropper extends StackPane {
    /**
     * Side length of each corner marker; drag math uses it to center the pointer on a marker and
     * to keep a marker's far edge inside the pane.
     */
    private final double CORNER_SIZE = 10d;
    /**
     * Image picked by the user; null until a file loads, and the null check drives which of the
     * button or the editor is visible.
     */
    private final Property<Image> source = new SimpleObjectProperty<>(null);
    /**
     * Cropped pixels copied from source; only updateCropping writes it, and imgCropped displays it
     * through a binding.
     */
    private final Property<Image> result = new SimpleObjectProperty<>(null);

    public Property<Image> sourceProperty() {
        return source;
    }

    public Image getSource() {
        return source.getValue();
    }

    public void setSource(Image value) {
        sourceProperty().setValue(value);
    }

    public Property<Image> resultProperty() {
        return result;
    }

    public Image getResult() {
        return result.getValue();
    }

    // Controls
    private Pane pnEditor;
    private StackPane stcEditor;
    private HBox hbxEditor;
    private MFXButton btnLoad;
    private Rectangle btnCropTopLeft;
    private Rectangle btnCropTopRight;
    private Rectangle btnCropBottomLeft;
    private Rectangle btnCropBottomRight;
    private Rectangle rctZone;
    /**
     * Pointer position at mouse press in the editor pane's space; dragRectangle measures movement
     * from it.
     */
    private Point2D startDragPoint;
    /**
     * Marker positions captured at press time, so each drag event offsets from a fixed start
     * rather than from the previous event.
     */
    private Point2D dragTopLeftPoint;
    private Point2D dragTopRightPoint;
    private Point2D dragBottomLeftPoint;
    private Point2D dragBottomRightPoint;
    /**
     * Range the pointer may take while dragging the zone, computed at press so the whole square
     * stays inside the pane.
     */
    private Point2D minDrag;
    private Point2D maxDrag;
    private ImageView imgView;
    private ImageView imgCropped;
    private Rectangle rectCurtain;
    private Rectangle rctCutout;
    private Circle crlCutout;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * initializeEventListeners binds to the nodes built by createControls, so that call must come
     * second.
     */
    public ImageCropper() {
        initialize();
        createControls();
        initializeEventListeners();
    }

    private void initialize() {
        // The stylesheet is a resource beside this class; requireNonNull turns a missing file into
        // a NullPointerException during construction.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("ImageCropper.css")).toExternalForm());
        getStyleClass().setAll("content-pane");
    }

    private void createControls() {
        btnLoad = createLoadButton();
        hbxEditor = createEditor();
        getChildren().addAll(btnLoad, hbxEditor);
    }

    private MFXButton createLoadButton() {
        MFXButton result = new MFXButton("ВЫБРАТЬ ФАЙЛ");
        result.getStyleClass().add("load-button");
        StackPane.setAlignment(result, Pos.CENTER);
        MaterialIcon iconPhoto = new MaterialIcon(IconCode.PHOTO_CAMERA);
        iconPhoto.setIconSize(52d);
        iconPhoto.setFill(Theme.PRIMARY_DEFAULT());
        result.setGraphic(iconPhoto);
        result.setContentDisplay(ContentDisplay.TOP);
        result.setOnAction(event -> loadImage());
        return result;
    }

    /**
     * Builds the editor row: the image with the curtain and markers stacked over it on the left,
     * the round preview on the right.
     */
    private HBox createEditor() {
        HBox result = new HBox();
        result.setSpacing(10d);
        // Keeps children at their preferred height instead of stretching them to the row height.
        result.setFillHeight(false);
        imgView = new ImageView();
        imgView.setPreserveRatio(true);
        imgCropped = new ImageView();
        imgCropped.setPreserveRatio(true);
        imgCropped.setFitWidth(200d);
        imgCropped.setFitHeight(200d);
        // A circle centered at (100, 100) with radius 100 fills the 200 by 200 fit box, so the
        // preview appears round.
        imgCropped.setClip(new Circle(100d, 100d, 100d));
        imgCropped.imageProperty().bind(resultProperty());
        pnEditor = new Pane();
        rectCurtain = new Rectangle();
        rectCurtain.setFill(Color.web("#00000088"));
        crlCutout = new Circle();
        rctCutout = new Rectangle();
        // The cutout rectangle mirrors the curtain's geometry, so subtracting the circle from it
        // leaves a hole in an otherwise full-size clip.
        rctCutout.layoutXProperty().bind(rectCurtain.layoutXProperty());
        rctCutout.layoutYProperty().bind(rectCurtain.layoutYProperty());
        rctCutout.widthProperty().bind(rectCurtain.widthProperty());
        rctCutout.heightProperty().bind(rectCurtain.heightProperty());
        btnCropTopLeft = new Rectangle(10d, 10d, Color.WHITE);
        btnCropTopLeft.setOnMouseDragged(e -> dragPoint(btnCropTopLeft, e, Pos.TOP_LEFT));
        btnCropTopRight = new Rectangle(10d, 10d, Color.WHITE);
        btnCropTopRight.setOnMouseDragged(e -> dragPoint(btnCropTopRight, e, Pos.TOP_RIGHT));
        btnCropBottomLeft = new Rectangle(10d, 10d, Color.WHITE);
        btnCropBottomLeft.setOnMouseDragged(e -> dragPoint(btnCropBottomLeft, e, Pos.BOTTOM_LEFT));
        btnCropBottomRight = new Rectangle(10d, 10d, Color.WHITE);
        btnCropBottomRight.setOnMouseDragged(e -> dragPoint(btnCropBottomRight, e, Pos.BOTTOM_RIGHT));
        // Its geometry is set only through the bindings below; the transparent fill still makes
        // its interior take presses for moving the zone.
        rctZone = new Rectangle(0d, 0d, 0d, 0d);
        rctZone.setOnMousePressed(evt -> startDragRectangle(evt));
        rctZone.setOnMouseDragged(evt -> dragRectangle(evt));
        rctZone.setFill(Color.TRANSPARENT);
        rctZone.setStroke(Color.WHITE);
        // The zone is inset by one unit from the top-left marker's corner. Its width is the gap
        // between the two top markers plus one marker width minus two. After resetDragPoints that
        // is 50 + 10 - 2 = 58, at x = 1.
        rctZone.layoutXProperty().bind(createDoubleBinding(() -> btnCropTopLeft.getLayoutX() + 1, btnCropTopLeft.layoutXProperty()));
        rctZone.layoutYProperty().bind(createDoubleBinding(() -> btnCropTopLeft.getLayoutY() + 1, btnCropTopLeft.layoutYProperty()));
        rctZone.widthProperty().bind(createDoubleBinding(() ->
                btnCropTopRight.getLayoutX() - btnCropTopLeft.getLayoutX() + btnCropTopLeft.getWidth() - 2, btnCropTopLeft.layoutXProperty(), btnCropTopRight.layoutXProperty(), btnCropBottomLeft.layoutXProperty(), btnCropBottomRight.layoutXProperty()));
        rctZone.heightProperty().bind(createDoubleBinding(() ->
                btnCropBottomLeft.getLayoutY() - btnCropTopLeft.getLayoutY() + btnCropTopLeft.getHeight() - 2, btnCropTopLeft.layoutYProperty(), btnCropTopRight.layoutYProperty(), btnCropBottomLeft.layoutYProperty(), btnCropBottomRight.layoutYProperty()));
        // Child order sets stacking: curtain at the bottom, zone above it, markers on top, so a
        // press on a marker drags the marker, not the zone.
        pnEditor.getChildren().addAll(rectCurtain, rctZone, btnCropTopLeft, btnCropTopRight, btnCropBottomLeft, btnCropBottomRight);
        stcEditor = new StackPane(imgView, pnEditor);
        result.getChildren().addAll(stcEditor, imgCropped);
        return result;
    }

    private void initializeEventListeners() {
        // Exactly one of the load button and the editor is visible, and binding managed to visible
        // stops the hidden one from taking layout space.
        btnLoad.visibleProperty().bind(createBooleanBinding(() -> source.getValue() == null, source));
        btnLoad.managedProperty().bind(btnLoad.visibleProperty());
        hbxEditor.visibleProperty().bind(createBooleanBinding(() -> source.getValue() != null, source));
        hbxEditor.managedProperty().bind(hbxEditor.visibleProperty());
        listenerManager.addChangeListener(source, (observable, oldValue, newValue) -> {
            imgView.setImage(newValue);
            // updateCropping divides by the editor's width and height, which are zero before its
            // first layout. Once layout sizes the pane, the curtain size changes, the clip
            // rebuilds and the clip listener does the cropping.
            if (stcEditor.getWidth() > 0 && stcEditor.getHeight() > 0) {
                updateCropping();
            }
        });
        rectCurtain.widthProperty().bind(pnEditor.widthProperty());
        rectCurtain.heightProperty().bind(pnEditor.heightProperty());
        // The curtain covers the pane except for the circle, so only the circular part of the
        // image appears undimmed.
        rectCurtain.clipProperty().bind(createObjectBinding(() ->
                        Shape.subtract(rctCutout, crlCutout),
                crlCutout.centerXProperty(), crlCutout.centerYProperty(), crlCutout.radiusProperty(), rectCurtain.widthProperty(), rectCurtain.heightProperty()));
        // Every change to the circle center, its radius or the curtain size rebuilds the clip.
        // This listener and the source listener above are where the cropped result is recomputed.
        listenerManager.addChangeListener(rectCurtain.clipProperty(), (observable, oldValue, newValue) -> updateCropping());
        // The circle is inscribed in the zone, centered on it, with radius half its width. For the
        // reset zone at x = 1, width 58, the center x is 30 and the radius 29.
        crlCutout.centerXProperty().bind(createDoubleBinding(() -> rctZone.getLayoutX() + rctZone.getWidth() / 2d, rctZone.layoutXProperty(), rctZone.widthProperty()));
        crlCutout.centerYProperty().bind(createDoubleBinding(() -> rctZone.getLayoutY() + rctZone.getHeight() / 2d, rctZone.layoutYProperty(), rctZone.heightProperty()));
        crlCutout.radiusProperty().bind(createDoubleBinding(() -> rctZone.getWidth() / 2d, rctZone.widthProperty()));
    }

    /**
     * Needs the control to be in a shown scene, since the dialog is owned by the scene's window.
     */
    private void loadImage() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Открытие");
        File file = fileChooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            try {
                // Markers return to a 50-unit square at the origin before the new image replaces
                // the old one; this happens even when the file then fails to load.
                resetDragPoints();
                // Loaded without background loading, so isError already reflects the result on the
                // next line.
                Image image = new Image(file.toURI().toString());
                if (image.isError()) {
                    LogManager.error(image.getException());
                    return;
                }
                // Each fit dimension is capped at 450 on its own; with preserveRatio the view
                // shows the image inside that box, and smaller images stay at their own size.
                imgView.setFitHeight(image.getHeight() > 450d ? 450d : image.getHeight());
                imgView.setFitWidth(image.getWidth() > 450d ? 450d : image.getWidth());
                source.setValue(image);
            } catch (Exception e) {
                LogManager.error(e);
            }
        }
    }

    /**
     * Scales the zone from editor units to source pixels using separate X and Y ratios, source
     * size over editor size. With a 900-pixel-wide source in a 450-wide editor, x = 1 and width 58
     * become offsetX 2 and imageWidth 116.
     */
    private void updateCropping() {
        if (source.getValue() == null) {
            return;
        }

        int offsetX = (int) Math.round(source.getValue().getWidth() * rctZone.getLayoutX() / stcEditor.getWidth());
        int offsetY = (int) Math.round(source.getValue().getHeight() * rctZone.getLayoutY() / stcEditor.getHeight());
        int imageWidth = (int) Math.round(source.getValue().getWidth() * rctZone.getWidth() / stcEditor.getWidth());
        int imageHeight = (int) Math.round(source.getValue().getHeight() * rctZone.getHeight() / stcEditor.getHeight());

        // Rounding can push the region past the right or bottom edge; in that case the offset is
        // pulled back so offset plus size equals the image size.
        offsetX = offsetX + imageWidth > source.getValue().getWidth() ? (int) source.getValue().getWidth() - imageWidth : offsetX;
        offsetY = offsetY + imageHeight > source.getValue().getHeight() ? (int) source.getValue().getHeight() - imageHeight : offsetY;

        PixelReader img = source.getValue().getPixelReader();
        // The region's pixels are read through the PixelReader into a new WritableImage, replacing
        // the previous result.
        result.setValue(new WritableImage(img, offsetX, offsetY, imageWidth, imageHeight));
    }

    private void resetDragPoints() {
        btnCropTopLeft.setLayoutX(0);
        btnCropTopLeft.setLayoutY(0);
        // The markers are 50 units apart, which is also the smallest side updateMarkerLocations
        // allows.
        btnCropTopRight.setLayoutX(50);
        btnCropTopRight.setLayoutY(0);
        btnCropBottomLeft.setLayoutX(0);
        btnCropBottomLeft.setLayoutY(50);
        btnCropBottomRight.setLayoutX(50);
        btnCropBottomRight.setLayoutY(50);
    }

    /**
     * The parameter shadows the source field and is the dragged marker. The pointer is shifted by
     * half a marker so it lands on the marker's center. It is then clamped so the marker stays
     * inside the editor before the square is rebuilt.
     */
    private void dragPoint(Rectangle source, MouseEvent event, Pos position) {
        Point2D point = stcEditor.sceneToLocal(event.getSceneX() - CORNER_SIZE / 2, event.getSceneY() - CORNER_SIZE / 2);
        double layoutX = Math.max(0, Math.min(stcEditor.getWidth() - source.getWidth(), point.getX()));
        double layoutY = Math.max(0, Math.min(stcEditor.getHeight() - source.getHeight(), point.getY()));
        updateMarkerLocations(position, layoutX, layoutY);
    }

    /**
     * Keeps the crop area square. The marker opposite the dragged one is the anchor. The side is
     * the larger of the pointer's X and Y distances from it, limited by the room toward the pane
     * edges and raised to at least 50. The other three markers are placed from that side.
     */
    private void updateMarkerLocations(Pos position, double layoutX, double layoutY) {
        Point2D anchor = new Point2D(0, 0);
        switch (position) {
            case TOP_LEFT:
                anchor = new Point2D(btnCropBottomRight.getLayoutX(), btnCropBottomRight.getLayoutY());
                break;
            case TOP_RIGHT:
                anchor = new Point2D(btnCropBottomLeft.getLayoutX(), btnCropBottomLeft.getLayoutY());
                break;
            case BOTTOM_LEFT:
                anchor = new Point2D(btnCropTopRight.getLayoutX(), btnCropTopRight.getLayoutY());
                break;
            case BOTTOM_RIGHT:
                anchor = new Point2D(btnCropTopLeft.getLayoutX(), btnCropTopLeft.getLayoutY());
                break;
        }

        Point2D maxRect = new Point2D(0, 0);
        switch (position) {
            case TOP_LEFT:
                // maxRect holds the room from the anchor to the pane edges in the drag direction;
                // toward the right or bottom a marker's width is subtracted so it stays inside.
                maxRect = new Point2D(anchor.getX(), anchor.getY());
                break;
            case TOP_RIGHT:
                maxRect = new Point2D(pnEditor.getWidth() - anchor.getX() - CORNER_SIZE, anchor.getY());
                break;
            case BOTTOM_LEFT:
                maxRect = new Point2D(anchor.getX(), pnEditor.getHeight() - anchor.getY() - CORNER_SIZE);
                break;
            case BOTTOM_RIGHT:
                maxRect = new Point2D(pnEditor.getWidth() - anchor.getX() - CORNER_SIZE,
                        pnEditor.getHeight() - anchor.getY() - CORNER_SIZE);
                break;
        }

        double maxSize = Math.min(maxRect.getX(), maxRect.getY());
        double sizeX = Math.abs(layoutX - anchor.getX());
        double sizeY = Math.abs(layoutY - anchor.getY());
        // The 50 lower bound is applied last, so it wins when the room is smaller. For a
        // bottom-right anchor at (200, 200) and a top-left drag to (120, 150), sizeX 80 and sizeY
        // 50 give side 80. That puts the markers at (120, 120), (200, 120) and (120, 200).
        sizeX = Math.max(Math.min(sizeX, maxSize), 50d);
        sizeY = Math.max(Math.min(sizeY, maxSize), 50d);
        double size = Math.max(sizeX, sizeY);

        switch (position) {
            case TOP_LEFT:
                btnCropTopLeft.setLayoutX(anchor.getX() - size);
                btnCropTopLeft.setLayoutY(anchor.getY() - size);
                btnCropTopRight.setLayoutX(anchor.getX());
                btnCropTopRight.setLayoutY(anchor.getY() - size);
                btnCropBottomLeft.setLayoutX(anchor.getX() - size);
                btnCropBottomLeft.setLayoutY(anchor.getY());
                break;
            case TOP_RIGHT:
                btnCropTopLeft.setLayoutX(anchor.getX());
                btnCropTopLeft.setLayoutY(anchor.getY() - size);
                btnCropTopRight.setLayoutX(anchor.getX() + size);
                btnCropTopRight.setLayoutY(anchor.getY() - size);
                btnCropBottomRight.setLayoutX(anchor.getX() + size);
                btnCropBottomRight.setLayoutY(anchor.getY());
                break;
            case BOTTOM_LEFT:
                btnCropTopLeft.setLayoutX(anchor.getX() - size);
                btnCropTopLeft.setLayoutY(anchor.getY());
                btnCropBottomRight.setLayoutX(anchor.getX());
                btnCropBottomRight.setLayoutY(anchor.getY() + size);
                btnCropBottomLeft.setLayoutX(anchor.getX() - size);
                btnCropBottomLeft.setLayoutY(anchor.getY() + size);
                break;
            case BOTTOM_RIGHT:
                btnCropBottomRight.setLayoutX(anchor.getX() + size);
                btnCropBottomRight.setLayoutY(anchor.getY() + size);
                btnCropTopRight.setLayoutX(anchor.getX() + size);
                btnCropTopRight.setLayoutY(anchor.getY());
                btnCropBottomLeft.setLayoutX(anchor.getX());
                btnCropBottomLeft.setLayoutY(anchor.getY() + size);
                break;
        }
    }

    /**
     * Press position is taken in the zone's own space, so point is the offset from the zone's
     * top-left. It is then converted into pane space as the drag origin.
     */
    private void startDragRectangle(MouseEvent event) {
        Point2D point = rctZone.sceneToLocal(event.getSceneX(), event.getSceneY());
        startDragPoint = rctZone.localToParent(point);
        dragTopLeftPoint = new Point2D(btnCropTopLeft.getLayoutX(), btnCropTopLeft.getLayoutY());
        dragTopRightPoint = new Point2D(btnCropTopRight.getLayoutX(), btnCropTopRight.getLayoutY());
        dragBottomLeftPoint = new Point2D(btnCropBottomLeft.getLayoutX(), btnCropBottomLeft.getLayoutY());
        dragBottomRightPoint = new Point2D(btnCropBottomRight.getLayoutX(), btnCropBottomRight.getLayoutY());

        double size = btnCropTopRight.getLayoutX() - btnCropTopLeft.getLayoutX();
        // The bounds fold in the zone's one-unit inset. Dragging to minDrag puts the top-left
        // marker at 0. Dragging to maxDrag puts the top-right marker at pane width minus its
        // width.
        minDrag = new Point2D(point.getX() + 1, point.getY() + 1);
        maxDrag = new Point2D(pnEditor.getWidth() - size + point.getX() - CORNER_SIZE + 1,
                pnEditor.getHeight() - size + point.getY() - CORNER_SIZE + 1);
    }

    /**
     * All four markers move by the same offset from their press-time positions, so the square
     * keeps its size while it moves.
     */
    private void dragRectangle(MouseEvent event) {
        Point2D dragPoint = stcEditor.sceneToLocal(event.getSceneX(), event.getSceneY());
        Point2D drag = new Point2D(Math.min(Math.max(dragPoint.getX(), minDrag.getX()), maxDrag.getX()),
                Math.min(Math.max(dragPoint.getY(), minDrag.getY()), maxDrag.getY()));
        Point2D difference = new Point2D(drag.getX() - startDragPoint.getX(), drag.getY() - startDragPoint.getY());

        btnCropTopLeft.setLayoutX(dragTopLeftPoint.getX() + difference.getX());
        btnCropTopRight.setLayoutX(dragTopRightPoint.getX() + difference.getX());
        btnCropBottomLeft.setLayoutX(dragBottomLeftPoint.getX() + difference.getX());
        btnCropBottomRight.setLayoutX(dragBottomRightPoint.getX() + difference.getX());
        btnCropTopLeft.setLayoutY(dragTopLeftPoint.getY() + difference.getY());
        btnCropTopRight.setLayoutY(dragTopRightPoint.getY() + difference.getY());
        btnCropBottomLeft.setLayoutY(dragBottomLeftPoint.getY() + difference.getY());
        btnCropBottomRight.setLayoutY(dragBottomRightPoint.getY() + difference.getY());
    }
}
