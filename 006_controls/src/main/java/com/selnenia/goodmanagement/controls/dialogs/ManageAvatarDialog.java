/*
 * Shows a fixed-width dialog around an image cropper and turns the cropped result into a 400 by
 * 400 avatar, either as a JavaFX Image or as PNG bytes. The constructor stores the container,
 * builds the layout and binds the confirm button, which runs the caller's action before closing.
 * getAvatar and getAvatarAsByteArray read the cropper's current result each time they are called.
 * Both return null when resizing fails, and the byte version also returns null when encoding
 * fails.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.controls.image.ImageCropper;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

/**
 * Диалог загрузки и обрезки новой фотографии
 */
public class ManageAvatarDialog extends JFXDialog
{
    //region Private fields

    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * Container the dialog is shown in; it is set in the constructor before initialize reads it.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    private ImageCropper mgcCrop;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    //endregion

    //region Public properties

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty()
    {
        return this.action;
    }

    public EventHandler<ActionEvent> getAction()
    {
        return this.action.getValue();
    }

    public void setAction(EventHandler<ActionEvent> value)
    {
        this.actionProperty().setValue(value);
    }

    //endregion

    //region Ctor

    /**
     * Конструктор диалогового окна загрузки фотографии.
     */
    public ManageAvatarDialog(StackPane parent)
    {
        this.parent.setValue(parent);

        this.initialize();
        this.initializeEvents();
    }

    //endregion

    //region Private methods

    /**
     * Инициализация диалогового окна.
     */
    private void initialize()
    {
        this.setDialogContainer(this.parent.getValue());
        this.setTransitionType(DialogTransition.CENTER);
        this.setContent(this.buildDialog());
    }

    /**
     * Построить диалоговое окно загрузки фотографии.
     */
    private VBox buildDialog()
    {
        var result = new VBox(20);

        result.setMinWidth(800);
        result.setMaxWidth(800);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Загрузка новой фотографии");
        lblHeader.getStyleClass().add("title");

        var hbxImage = new HBox();
        hbxImage.setAlignment(Pos.CENTER);

        this.mgcCrop = new ImageCropper();
        HBox.setHgrow(this.mgcCrop, Priority.ALWAYS);
        hbxImage.getChildren().add(this.mgcCrop);

        this.btnConfirm = new MFXButton("СОЗДАТЬ");
        this.btnConfirm.getStyleClass().add("action");

        this.btnCancel = new MFXButton("ОТМЕНА");
        this.btnCancel.getStyleClass().add("action");
        // Cancel closes without running action.
        this.btnCancel.setOnAction(e -> this.close());

        var actions = new HBox(this.btnCancel, this.btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, hbxImage, actions);

        return result;
    }

    /**
     * Инициализация событий.
     */
    private void initializeEvents()
    {
        // The handler is rebuilt whenever action changes; action runs before close, so it can
        // still call getAvatar or getAvatarAsByteArray while the dialog is open.
        this.btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) e ->
        {
            if (this.action.get() != null)
                this.action.get().handle(e);

            this.close();
        }, this.action));
    }

    //endregion

    //region Public methods

    /**
     * Получить обрезанное изображение, масштабированное для отображения в карточке профиля.
     *
     * @return изображение.
     */
    public Image getAvatar()
    {
        return this.scaleImage(this.mgcCrop.getResult());
    }

    /**
     * Получить обрезанное изображение, масштабированное для отображения в карточке профиля.
     *
     * @return изображение в виде массива байт.
     */
    public byte[] getAvatarAsByteArray()
    {
        return this.convertImageToByteArray(this.mgcCrop.getResult());
    }

    /**
     * Масштабировать изображение.
     *
     * @param source исходное изображение.
     */
    private Image scaleImage(Image source)
    {
        // The casts truncate fractional sizes, so an image 300.7 wide gives a 300-pixel buffer;
        // the ARGB buffer keeps the alpha channel of the pixels copied into it.
        int width = (int) source.getWidth();
        int height = (int) source.getHeight();

        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        SwingFXUtils.fromFXImage(source, buffered);

        // FIT_EXACT forces exactly 400 by 400 regardless of aspect ratio, so a 600 by 300 crop is
        // squeezed horizontally and stretched vertically; an IllegalArgumentException from
        // resizing is logged and turned into a null result that callers must handle.
        try
        {
            // изменим размер
            buffered = Scalr.resize(buffered, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_EXACT, 400, 400);
            buffered.flush();
        }
        catch (IllegalArgumentException e)
        {
            LogManager.error(e);

            return null;
        }

        // The target has the same fixed size as the resize output, so toFXImage fills it
        // completely.
        WritableImage scaled = new WritableImage(400, 400);
        SwingFXUtils.toFXImage(buffered, scaled);

        return scaled;
    }

    /**
     * Конвертировать изображение в массив байт.
     *
     * @param source исходное изображение.
     */
    private byte[] convertImageToByteArray(Image source)
    {
        int width = (int) source.getWidth();
        int height = (int) source.getHeight();

        // 1000 is only the starting capacity; the stream grows to hold the whole PNG.
        var buffer = new ByteArrayOutputStream(1000);

        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        SwingFXUtils.fromFXImage(source, buffered);

        // Same 400 by 400 exact resize as scaleImage, so the bytes and getAvatar have the same
        // dimensions.
        try
        {
            // изменим размер
            buffered = Scalr.resize(buffered, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_EXACT, 400, 400);
            buffered.flush();
        }
        catch (IllegalArgumentException e)
        {
            LogManager.error(e);

            return null;
        }

        try
        {
            // PNG keeps the alpha channel of the ARGB buffer; any exception while writing is
            // logged and yields null rather than partial bytes.
            ImageIO.write(buffered, "png", buffer);
            buffer.flush();
        }
        catch (Exception e)
        {
            LogManager.error(e);

            return null;
        }

        var imageInByte = buffer.toByteArray();

        return imageInByte;
    }

    //endregion
}
