/*
 * Shows a round avatar that is either an image or a coloured circle with one letter. The image
 * comes from AvatarStorage, keyed by the avatar string and the target size, and is looked up again
 * when either changes. When the lookup gives no image, a fallback circle is shown instead. Its
 * colour is chosen from the header, and its letter is the header's first character, sized to half
 * the control height and centred by a computed left margin. In EDIT mode a camera button fires
 * AvatarViewerUploadDialogEvent. createImageView must run before createDefaultView, because the
 * fallback's visibility is bound to the image view's image.
 */
package com.selnenia.goodmanagement.controls.staff;

import com.selnenia.goodmanagement.classes.storage.AvatarStorage;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.AvatarViewerUploadDialogEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ColorUtility;
import com.selnenia.goodmanagement.controls.utils.TextCalculations;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.Random;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextBoundsType;

public class AvatarViewer extends StackPane {
    private final String STYLE_CLASS = "avatar-viewer";
    private final String STYLESHEET = ResourceManager.load("css/AvatarViewer.css");

    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    private final BooleanProperty readOnly = new SimpleBooleanProperty(false);
    private final StringProperty avatar = new SimpleStringProperty();
    private final StringProperty header = new SimpleStringProperty();
    /**
     * Palette for the fallback background; an empty list makes the colour pick throw.
     */
    private final Property<ObservableList<Color>> colors = new SimpleListProperty<>(ColorUtility.getAvatarColors());
    /**
     * Pixel size passed to AvatarStorage with the avatar key; 50 unless set.
     */
    private final IntegerProperty targetSize = new SimpleIntegerProperty(50);
    private final InvalidationListener textInvalidationListener = observable -> calculateOffset();
    /**
     * The weak wrapper is what gets registered; the strong field above keeps the lambda reachable
     * for as long as this viewer is.
     */
    private final WeakInvalidationListener weakTextInvalidationListener = new WeakInvalidationListener(textInvalidationListener);
    /**
     * Recomputed lazily whenever avatar or targetSize changes; refresh() forces it too. A null
     * result hides the image view and shows the fallback circle.
     */
    private final ObjectBinding<Image> imageBinding = Bindings.createObjectBinding(
            () -> AvatarStorage.getInstance().get(getAvatar(), getTargetSize()),
            avatarProperty(),
            targetSizeProperty());

    private Text text;
    private ImageView image;

    public AvatarViewer() {
        initialize();
        createControls();
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    public boolean isReadOnly() {
        return readOnly.get();
    }

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
        readOnlyProperty().set(value);
    }

    public String getAvatar() {
        return avatar.getValue();
    }

    public StringProperty avatarProperty() {
        return avatar;
    }

    public void setAvatar(String value) {
        avatarProperty().setValue(value);
    }

    public String getHeader() {
        return header.get();
    }

    public StringProperty headerProperty() {
        return header;
    }

    public void setHeader(String header) {
        headerProperty().set(header);
    }

    public int getTargetSize() {
        return targetSize.get();
    }

    public IntegerProperty targetSizeProperty() {
        return targetSize;
    }

    public void setTargetSize(int targetSize) {
        targetSizeProperty().set(targetSize);
    }

    protected void initialize() {
        getStyleClass().setAll(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
        this.boundsInLocalProperty().addListener(weakTextInvalidationListener);
    }

    private void createControls() {
        ImageView image = createImageView();
        StackPane defaultView = createDefaultView();
        MFXButton upload = createUpload();

        // Stack order from bottom to top: fallback circle, image, upload button, so the button
        // stays clickable over either view.
        getChildren().addAll(defaultView, image, upload);
    }

    private ImageView createImageView() {
        image = new ImageView();
        image.setSmooth(false);
        image.fitWidthProperty().bind(widthProperty());
        image.fitHeightProperty().bind(heightProperty());
        // Managed follows visible, so a missing image takes no layout space.
        image.visibleProperty().bind(image.imageProperty().isNotNull());
        image.imageProperty().bind(imageBinding);
        image.managedProperty().bind(image.visibleProperty());

        Circle mask = new Circle();
        // The clip uses the width for radius and both centre coordinates, e.g. width 50 gives
        // radius 25 at (25, 25), so the circle fills the top square of the control.
        mask.radiusProperty().bind(widthProperty().divide(2));
        mask.centerXProperty().bind(widthProperty().divide(2));
        mask.centerYProperty().bind(widthProperty().divide(2));
        image.setClip(mask);

        return image;
    }

    private StackPane createDefaultView() {
        StackPane result = new StackPane();
        result.setAlignment(Pos.CENTER);
        // Min and max are both bound, so the fallback pane is exactly the viewer's size.
        result.maxWidthProperty().bind(widthProperty());
        result.minWidthProperty().bind(widthProperty());
        result.maxHeightProperty().bind(heightProperty());
        result.minHeightProperty().bind(heightProperty());

        Text text = createDefaultViewText();
        result.getChildren().add(text);
        // The background color is picked deterministically from the header text
        result.backgroundProperty().bind(Bindings.createObjectBinding(
                () -> {
                    // With no header there is no seed, so the background falls back to plain
                    // white.
                    if (getHeader() == null)
                        return new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY));

                    // Seeding with the header's hash makes the pick repeatable: the same header
                    // always gets the same palette index in [0, size).
                    Random random = new Random(getHeader().hashCode());
                    ObservableList<Color> c = colors.getValue();
                    return new Background(new BackgroundFill(c.get(random.nextInt(0, c.size())), CornerRadii.EMPTY, Insets.EMPTY));
                },
                headerProperty()));

        Circle mask = new Circle();
        mask.radiusProperty().bind(widthProperty().divide(2));
        mask.centerXProperty().bind(widthProperty().divide(2));
        mask.centerYProperty().bind(widthProperty().divide(2));
        result.setClip(mask);

        // Exactly the opposite of the image view's visibility, so one of the two views shows at a
        // time.
        result.visibleProperty().bind(image.imageProperty().isNotNull().not());
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    private Text createDefaultViewText() {
        text = new Text();
        text.getStyleClass().clear();

        text.setFill(Color.WHITE);
        text.setTextAlignment(TextAlignment.CENTER);
        // VISUAL bounds measure the glyph's ink, not the font line box, so calculateOffset centres
        // the letter as it is drawn.
        text.setBoundsType(TextBoundsType.VISUAL);
        // Left-aligned on purpose; the left margin from calculateOffset does the horizontal
        // centring.
        StackPane.setAlignment(text, Pos.CENTER_LEFT);
        // Scale the font so that the letter takes half of the control height
        text.fontProperty().bind(Bindings.createObjectBinding(
                () -> {
                    double requiredHeight = getHeight() * 0.5;
                    double currentHeight = TextCalculations.getVisualTextHeight("А", new Font("Montserrat Regular", 16));
                    // Font size scales linearly with the measured height of a reference glyph at
                    // size 16. For example, height 50 gives a required height of 25, and if the
                    // glyph measures 12 px, the size is 16 × 25 / 12 ≈ 33.3.
                    double fontSize = 16 * requiredHeight / currentHeight;
                    return new Font("Montserrat Regular", fontSize);
                },
                heightProperty(),
                text.textProperty()));
        text.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    String header = getHeader();
                    // Takes only the first UTF-16 character; a header with leading spaces is not
                    // blank, so it yields a space. A null or blank header gives no text.
                    return header != null && !header.isBlank() ? header.substring(0, 1) : null;
                },
                headerProperty()));
        text.textProperty().addListener(weakTextInvalidationListener);
        // Re-centre whenever the letter or its measured bounds change, e.g. after the font binding
        // resizes it.
        text.boundsInLocalProperty().addListener(weakTextInvalidationListener);

        return text;
    }

    private MFXButton createUpload() {
        MFXButton result = new MFXButton();
        result.getStyleClass().add("add-button");
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getMode() == EditingMode.EDIT,
                modeProperty()));
        result.managedProperty().bind(result.visibleProperty());
        // Fired from the viewer itself, so handlers on the viewer or its ancestors receive the
        // request.
        result.setOnAction(e -> fireEvent(new AvatarViewerUploadDialogEvent()));
        StackPane.setAlignment(result, Pos.TOP_RIGHT);

        MaterialIcon icon = new MaterialIcon(IconCode.PHOTO_CAMERA);
        icon.setFill(Color.WHITE);
        icon.setIconSize(24);
        result.setGraphic(icon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        return result;
    }

    // Centers the text horizontally using its visual bounds
    private void calculateOffset() {
        double textWidth = text.getBoundsInLocal().getWidth();
        double width = getWidth();
        // Half the spare width becomes the left margin: a width of 50 and a glyph 20 wide give an
        // offset of 15.
        double offset = (width - textWidth) / 2.0;
        StackPane.setMargin(text, new Insets(0, 0, 0, offset));
    }

    public void refresh() {
        // Makes the bound image view fetch again from AvatarStorage even though avatar and size
        // are unchanged, e.g. after the stored avatar under the same key is replaced.
        imageBinding.invalidate();
    }
}
