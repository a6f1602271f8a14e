package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * Класс утилит для доступа к ресурсам приложения.
 */
public class ResourceManager {

	/**
	 * Получает URL ресурса.
	 * 
	 * @param path Путь к ресурсу.
	 * @return URL ресурса в виде строки.
	 */
	public static String load(String path) {
		// Fails with NullPointerException when the resource does not exist.
		return Objects.requireNonNull(ResourceManager.class.getResource(path)).toString();
	}

	public static String loadExternalForm(String path) {
		// A missing resource fails on the call to toExternalForm, before the null check.
		return Objects.requireNonNull(ResourceManager.class.getResource(path).toExternalForm());
	}

	public static String getApplicationStylesheet() {
		return Objects.requireNonNull(ResourceManager.class.getResource("/com/selnenia/goodmanagement/controls/goodmanagement.css")).toExternalForm();
	}

	/**
	 * Возвращает документ из ресурсов в виде строки.
	 */
	public static String loadAsText(String path) {
		try {
			String result = "";
			// A missing resource yields a null stream, which fails here with an exception other
			// than IOException.
			InputStream content = ResourceManager.class.getResourceAsStream(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String newLine;
			while ((newLine = reader.readLine()) != null) {
				// Each line is followed by a line feed, so the line structure of the resource is kept.
				result = result.concat(newLine).concat("\n");
			}
			return result;
		} catch (IOException e) {
			LogManager.error(e);
			return null;
		}
	}
}
