/*
 * Holds four fixed, named sets of page margins for printing. The private constructor makes
 * Default, Narrow, Medium and Wide the only instances, and their fields never change after
 * construction.
 */
package com.selnenia.goodmanagement.classes.helpers;

/** Размеры полей страницы при печати */
public class PrinterMargin
{
	private final String name;
	private final double leftMargin;
	private final double rightMargin;
	private final double topMargin;
	private final double bottomMargin;

	/**
	 * Arguments run left, right, top, bottom, and the preset values below follow that order.
	 */
	private PrinterMargin(
			String name,
			double leftMargin,
			double rightMargin,
			double topMargin,
			double bottomMargin)
	{
		this.name = name;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
	}

	public String getName()
	{
		return name;
	}

	public double getLeftMargin()
	{
		return leftMargin;
	}

	public double getRightMargin()
	{
		return rightMargin;
	}

	public double getTopMargin()
	{
		return topMargin;
	}

	public double getBottomMargin()
	{
		return bottomMargin;
	}

	/**
	 * Default is the only preset whose left and right margins differ; each preset's name is its
	 * label.
	 */
	public final static PrinterMargin Default = new PrinterMargin("Обычные", 85.0394, 42.5197, 56.6929, 56.6929);
	public final static PrinterMargin Narrow = new PrinterMargin("Узкие", 36.0, 36.0, 36.0, 36.0);
	public final static PrinterMargin Medium = new PrinterMargin("Средние", 54.14173, 54.14173, 72.0, 72.0);
	public final static PrinterMargin Wide = new PrinterMargin("Широкие", 144.0, 144.0, 72.0, 72.0);
}
