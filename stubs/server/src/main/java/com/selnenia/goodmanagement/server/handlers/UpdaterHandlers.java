package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.contracts.application.ReleasesDto;
import com.selnenia.goodmanagement.api.enums.OperatingSystem;
import com.selnenia.goodmanagement.api.enums.OsArchitecture;
import com.selnenia.goodmanagement.api.enums.ReleaseChannel;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Release;
import com.selnenia.goodmanagement.server.state.Store;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server (replaces the outside updater service): IUpdaterService at the updater endpoint
 * + "api/": updates/releases (the newest release of the system and channel) and updates/download
 * (the package file the release names for the system and architecture, read beside the seed file
 * given by -Dstub.seed, or else from the classpath beside seed.json).
 * -Dstub.minimalVersion=X answers X as the minimal version of every release (to try the launcher
 * with a version above the running one, or the login with one below); PUT /stub/updates/minimal-version
 * (TestHandlers) sets it in the state instead. -Dstub.packageHost=H:P puts H:P in the package address
 * (a closed port makes every download fail, as when the release can't be had).
 */
public class UpdaterHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.UPDATER + "updates/releases", this::getReleaseInfo);
        router.get(Router.UPDATER + "updates/download", this::getUpdate);
    }

    private Response getReleaseInfo(Request request) {
        OperatingSystem system = required(request.queryEnum("system", OperatingSystem.class), "system");
        ReleaseChannel channel = required(request.queryEnum("channel", ReleaseChannel.class), "channel");

        Release release = Store.releases().where(r -> matches(r, system) && channel.name().equals(r.channel))
                .stream()
                .max(Comparator.comparing(r -> versionKey(r.latestVersion)))
                .orElseThrow(() -> HttpError.notFound(String.format("Нет выпусков для %s (%s)", system, channel)));

        ReleasesDto dto = new ReleasesDto();
        dto.setLatestVersion(release.latestVersion);
        dto.setMinimalVersion(System.getProperty("stub.minimalVersion", release.minimalVersion));
        String host = System.getProperty("stub.packageHost",
                request.header("Host") == null ? "localhost:5000" : request.header("Host"));
        dto.setDownloadUrl(String.format("http://%s%supdates/download?version=%s&os=%s", host, Router.UPDATER,
                URLEncoder.encode(release.latestVersion, StandardCharsets.UTF_8), system.name()));
        return Response.json(dto);
    }

    private Response getUpdate(Request request) throws IOException {
        String version = required(request.query("version"), "version");
        OperatingSystem os = required(request.queryEnum("os", OperatingSystem.class), "os");
        OsArchitecture architecture = request.queryEnum("osArchitecture", OsArchitecture.class);

        Release release = Store.releases().first(r -> matches(r, os) && version.equals(r.latestVersion))
                .orElseThrow(() -> HttpError.notFound(String.format("Версия %s для %s не найдена", version, os)));

        String file = architecture == null ? null : release.files.get(os.name() + "/" + architecture.name());
        if (file == null) {
            file = release.files.get(os.name());
        }
        byte[] data = file == null ? null : readPackage(file);
        if (data == null) {
            throw HttpError.notFound(String.format("Пакет версии %s для %s%s отсутствует", version, os,
                    architecture == null ? "" : " " + architecture));
        }
        return Response.bytes("application/octet-stream", data)
                .header("Content-Disposition", "attachment; filename=\"" + Path.of(file).getFileName() + "\"");
    }

    /** The package file, relative to the seed file (-Dstub.seed) or to seed.json on the classpath; null if absent. */
    private static byte[] readPackage(String file) throws IOException {
        String seed = System.getProperty("stub.seed");
        if (seed != null && !seed.isBlank()) {
            Path path = Path.of(seed).toAbsolutePath().getParent().resolve(file);
            return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
        }
        try (InputStream stream = UpdaterHandlers.class.getResourceAsStream("/" + file)) {
            return stream == null ? null : stream.readAllBytes();
        }
    }

    private static boolean matches(Release release, OperatingSystem system) {
        return release.system == null || release.system.equals(system.name());
    }

    /** "1.10.2" -> [1, 10, 2] compared number by number (non-numbers count as 0). */
    private static String versionKey(String version) {
        List<String> parts = Arrays.asList(version == null ? new String[0] : version.split("\\."));
        StringBuilder key = new StringBuilder();
        for (String part : parts) {
            int number;
            try {
                number = Integer.parseInt(part.replaceAll("\\D", ""));
            } catch (NumberFormatException e) {
                number = 0;
            }
            key.append(String.format("%010d.", number));
        }
        return key.toString();
    }

    private static <T> T required(T value, String name) {
        if (value == null) {
            throw HttpError.badRequest("Не указан параметр " + name);
        }
        return value;
    }
}
