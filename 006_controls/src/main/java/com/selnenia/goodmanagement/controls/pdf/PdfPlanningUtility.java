/*
 * Builds an A4 PDF listing objectives: each non-null objective gets a bold header, either a fixed
 * label or its wrapped name, followed by its goal text wrapped paragraph by paragraph. Each page
 * has one content stream that stays in text mode, and currentPos mirrors the stream's text cursor
 * so that page breaks can be detected. When the position falls below the bottom margin, the stream
 * is ended and closed, a page is added, and generatePageHeader draws the header before text
 * resumes. The returned document is left open for the caller to save and close.
 */
package com.selnenia.goodmanagement.controls.pdf;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.fonts.FontManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class PdfPlanningUtility {
    public static PDDocument generateObjectivesList(List<ObjectiveViewModel> objectives) throws IOException {
        PDDocument document = new PDDocument();
        PDType0Font ROBOTO = PDType0Font.load(document, FontManager.class.getResourceAsStream("montserrat/Montserrat-Regular.ttf"));
        PDType0Font ROBOTO_BOLD = PDType0Font.load(document, FontManager.class.getResourceAsStream("montserrat/Montserrat-Bold.ttf"));
        PDType0Font POPPINS = PDType0Font.load(document, FontManager.class.getResourceAsStream("Poppins-Medium.ttf"));

        // Margins are 20 mm top, 10 mm right, 10 mm bottom and 20 mm left. On A4 (595.28 x 841.89
        // pt) this gives startX 56.69, startY 785.20, width 510.24 and height 756.85, so endPos is
        // about 28.35.
        PageBounds bounds = PdfUtility.getPageBounds(PDRectangle.A4, new PageInsets(20, 10, 10, 20));
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        PDPageContentStream stream = new PDPageContentStream(document, page);
        stream.beginText();
        stream.newLineAtOffset(bounds.startX(), bounds.startY());

        // currentPos follows the baseline in page coordinates alongside the stream's own cursor,
        // and endPos is the bottom margin edge.
        float currentPos = bounds.startY();
        float endPos = bounds.startY() - bounds.height();

        int pageNumber = 1;
        currentPos = generatePageHeader(stream, POPPINS, ROBOTO, currentPos, bounds, pageNumber);

        for (ObjectiveViewModel objective : objectives) {
            if (objective == null) {
                continue;
            }

            List<String> header = generateObjectiveHeader(objective, ROBOTO_BOLD, bounds);
            stream.setFont(ROBOTO_BOLD, 16);

            for (String line : header) {
                // printLine moves the cursor down 24 points but returns currentPos minus 48, so
                // the break fires once fewer than two line heights remain, and the line just
                // printed stays on the old page.
                float nextPos = PdfUtility.printLine(stream, line, currentPos, 16, 1.5f);
                currentPos -= 24;
                if (nextPos < endPos) {
                    // Reset to the top before calling generatePageHeader, which draws its rule 5
                    // points below this value and returns it minus 40.
                    currentPos = bounds.startY();
                    pageNumber++;
                    // The text object must end before the stream closes, and the new stream opens
                    // its own text object at the top-left corner.
                    stream.endText();
                    stream.close();
                    page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    stream = new PDPageContentStream(document, page);
                    stream.beginText();
                    stream.newLineAtOffset(bounds.startX(), bounds.startY());
                    currentPos = generatePageHeader(stream, POPPINS, ROBOTO, currentPos, bounds, pageNumber);
                    stream.setFont(ROBOTO_BOLD, 16);
                }
            }

            // Each newline-separated paragraph is wrapped on its own, and blank paragraphs produce
            // no lines, so they leave no vertical gap.
            String[] paragraphs = objective.getGoal().split("\n");

            stream.setFont(ROBOTO, 14);
            for (String paragraph : paragraphs) {
                List<String> goal = (paragraph == null || paragraph.isBlank()) ? new ArrayList<>() : PdfUtility.writeParagraph(paragraph, ROBOTO, 14, bounds.width());
                if (goal.size() == 0) {
                    continue;
                }

                for (String line : goal) {
                    float nextPos = PdfUtility.printLine(stream, line, currentPos, 14, 1.5f);
                    currentPos -= 21;
                    if (nextPos < endPos) {
                        currentPos = bounds.startY();
                        pageNumber++;
                        stream.endText();
                        stream.close();
                        page = new PDPage(PDRectangle.A4);
                        document.addPage(page);
                        stream = new PDPageContentStream(document, page);
                        stream.beginText();
                        stream.newLineAtOffset(bounds.startX(), bounds.startY());
                        currentPos = generatePageHeader(stream, POPPINS, ROBOTO, currentPos, bounds, pageNumber);
                        stream.setFont(ROBOTO, 14);
                    }
                }
            }

            // A 20-point gap separates objectives, and this check compares currentPos itself,
            // without the two-line lookahead used after printed lines.
            stream.newLineAtOffset(0, -20);
            currentPos -= 20;
            // Like the breaks above, this one adds a page header and raises pageNumber.
            if (currentPos < endPos) {
                currentPos = bounds.startY();
                pageNumber++;
                stream.endText();
                stream.close();
                page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                stream = new PDPageContentStream(document, page);
                stream.beginText();
                stream.newLineAtOffset(bounds.startX(), bounds.startY());
                currentPos = generatePageHeader(stream, POPPINS, ROBOTO, currentPos, bounds, pageNumber);
                stream.setFont(ROBOTO, 14);
            }
        }
        stream.endText();
        stream.close();
        return document;
    }

    /**
     * Expects the stream in text mode, with the cursor at the top-left of the printable area and
     * currentPos equal to bounds.startY(), as every call here passes. It draws the mark, the title
     * 50 points to the right, the right-aligned page number and a rule. It returns currentPos
     * minus 40, with the text cursor at that height.
     */
    private static float generatePageHeader(PDPageContentStream stream, PDType0Font POPPINS, PDType0Font ROBOTO, float currentPos, PageBounds bounds, int page) throws IOException {
        stream.setFont(POPPINS, 24);
        PdfUtility.print(stream, "GM", currentPos, 24, 1.5f);

        stream.setFont(ROBOTO, 16);
        // print does not move the cursor, so each horizontal offset is undone right after its text
        // is shown.
        stream.newLineAtOffset(50, 0);
        PdfUtility.print(stream, "Недельный план", currentPos, 16, 1.5f);
        stream.newLineAtOffset(-50, 0);

        // Glyph widths are in thousandths of the font size, and subtracting this from the width
        // makes the number end at the right margin.
        float width = ROBOTO.getStringWidth(String.format("%d", page)) * 16 / 1000;
        stream.newLineAtOffset(bounds.width() - width, 0);
        PdfUtility.print(stream, String.format("%d", page), currentPos, 16, 1.5f);
        stream.newLineAtOffset(-(bounds.width() - width), 0);
        // Lines cannot be stroked inside a text object, so text mode ends before drawing and
        // restarts afterwards.
        stream.endText();

        stream.moveTo(bounds.startX(), currentPos - 5f);
        stream.lineTo(bounds.startX() + bounds.width(), currentPos - 5f);
        stream.stroke();

        stream.beginText();
        // beginText resets the text matrix, so this offset is absolute: 40 points below the top of
        // the printable area.
        stream.newLineAtOffset(bounds.startX(), bounds.startY() - 40);
        currentPos -= 40;
        return currentPos;
    }

    /**
     * A level matching no case returns an empty list, so no header lines are printed for that
     * objective.
     */
    private static List<String> generateObjectiveHeader(ObjectiveViewModel objective, PDType0Font font, PageBounds bounds) throws IOException {
        List<String> header = new ArrayList<>();
        switch (objective.getLevel()) {
            case ReadDirectiveTask -> {
                header.add("Директива");
            }
            case PersonalTask -> {
                header.add("Личная");
            }
            case ProgramTask, Program, RegularTask -> {
                header = PdfUtility.writeParagraph(objective.getName(), font, 16, bounds.width());
            }
        }

        return header;
    }
}
