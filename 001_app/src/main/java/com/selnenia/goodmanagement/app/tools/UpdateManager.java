/*
 * Downloads an installer for the detected operating system and release channel, then hands control
 * to the platform installer and ends the application. The operating system is resolved once in the
 * constructor, and download and the update methods both switch on it and on the channel from
 * ApiHelper, so they agree on the installer file name and folder. Because of that, download has to
 * complete before launchUpdate runs the file it wrote. Changes to the SceneLauncherController are
 * posted with Platform.runLater so they run on the JavaFX thread.
 */
package com.selnenia.goodmanagement.app.tools;

import com.selnenia.goodmanagement.api.enums.OperatingSystem;
import com.selnenia.goodmanagement.api.helpers.ApiHelper;
import com.selnenia.goodmanagement.api.streams.ExtendedInputStream;
import com.selnenia.goodmanagement.app.controllers.SceneLauncherController;
import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;

public class UpdateManager {
    /**
     * Fixed at construction by parseOsName and used by launchUpdate, getWorkingDirectory and
     * getFilePath.
     */
    private final OperatingSystem os;
    private final SceneLauncherController controller;

    public UpdateManager(String osName, SceneLauncherController controller){
        this.os = parseOsName(osName);
        this.controller = controller;
    }

    /**
     * Only rejects null, empty or whitespace-only strings; the URL itself is not parsed here.
     */
    public boolean isLinkViable(String url) {
        return url != null && !url.isBlank();
    }

    /**
     * new URI throws URISyntaxException for a malformed string, and download passes that on to its
     * caller.
     */
    public HttpRequest getRequest(String url) throws URISyntaxException {
        return HttpRequest.newBuilder()
                .uri(new URI(url))
                .GET()
                .build();
    }

    /**
     * Builds a new HttpClient on every call; send blocks until the response headers arrive and
     * leaves the body as an unread stream for download to consume.
     */
    public HttpResponse<InputStream> getResponse(HttpRequest request) throws IOException, InterruptedException {
        return HttpClient.newHttpClient()
                .send(request, HttpResponse.BodyHandlers.ofInputStream());
    }

    /**
     * Streams the response body into the installer path for the current system and channel,
     * creating the folder if needed and posting progress to the controller after each chunk.
     */
    public void download(String url) throws IOException, URISyntaxException, InterruptedException {
        HttpRequest request = getRequest(url);
        HttpResponse<InputStream> response = getResponse(request);

        String workingDirectory = getWorkingDirectory();
        String filePath = getFilePath(workingDirectory);

        // Becomes 0 when the response has no content-length header.
        Long contentLength = getContentLength(response);
        ExtendedInputStream input = new ExtendedInputStream(response.body(), contentLength);

        // mkdirs creates every missing folder in the chain, for example the whole .goodmanagement
        // folder on a first run.
        File parentDir = new File(workingDirectory);
        if(!parentDir.exists()){
            parentDir.mkdirs();
        }

        File newFile = new File(filePath);
        // An existing installer is kept here, but the FileOutputStream opened below truncates it,
        // so the new download replaces the old contents.
        if(!newFile.exists()){
            newFile.createNewFile();
        }

        // The progress bar is shown before the first chunk is written.
        Platform.runLater(
                () -> controller.setProgressVisible(true)
        );

        FileOutputStream fileOutputStream = new FileOutputStream(newFile.getAbsolutePath());

        // Reads up to 1024 bytes per pass; each pass writes exactly bytesRead bytes and posts one
        // progress update.
        byte[] dataBuffer = new byte[1024];
        int totalBytesRead = 0;
        int bytesRead;
        double mbContentLength = input.getContentLength();
        while ((bytesRead = input.read(dataBuffer, 0, 1024)) != -1) {
            // The lambda needs an effectively final copy, and it takes the total before this chunk
            // is added; with full 1024-byte reads, the third chunk posts 2048 / mbContentLength.
            int finalTotalBytesRead = totalBytesRead;
            totalBytesRead += bytesRead;
            fileOutputStream.write(dataBuffer, 0, bytesRead);
            Platform.runLater(
                    () ->  controller.setProgress(finalTotalBytesRead / mbContentLength)
            );
        }
        input.close();
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    /**
     * Windows and Mac start the installer and end the JVM at once, while Linux only prepares the
     * password UI and returns, since its install waits for a button click.
     */
    public void launchUpdate(){
        switch (os) {
            case Win -> updateWindows();
            case Mac -> updateMac();
            case Linux -> updateLinux();
        }
    }

    private void updateWindows(){
        String execName = "";
        String installerName = "";

        // The names chosen here must match those in getFilePath, so that the installer started is
        // the file download wrote for the same channel.
        switch (ApiHelper.getInstance().getChannel()) {
            case Release -> {
                execName = "\\Good Management.exe";
                installerName = ("\\.goodmanagement\\install.msi");
            }
            case Beta -> {
                execName = "\\Good Management Beta.exe";
                installerName = ("\\.goodmanagement\\install_beta.msi");
            }
            case Alpha -> {
                execName = "\\Good Management Alpha.exe";
                installerName = ("\\.goodmanagement\\install_alpha.msi");
            }
        };

        // Uses the same AppData base as getWorkingDirectory for Windows.
        String installerPath = System.getenv("AppData").concat(installerName);
        String applicationPath = System.getProperty("user.dir").concat(execName);

        // start /wait runs the installer and waits for it to close. The empty quoted argument
        // fills start's window-title slot, so the quoted installer path is not taken as a title.
        // cmd runs the part after && only if the installer step succeeds, and then starts the
        // application exe from the working directory.
        String[] command = {"cmd", "/c", "start", "/wait", "\"\"", String.format("\"%s\"", installerPath), "&&", "start", "\"\"",
                String.format("\"%s\"", applicationPath)};

        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            // The process is started but not awaited; cmd keeps running after this JVM exits
            // below.
            builder.start();
        } catch (Exception e) {
            LogManager.error(e);
        }

        // Reached whether or not the process started, since a failure is only logged; JavaFX is
        // shut down first and then the JVM.
        Platform.exit();
        System.exit(0);
    }

    private void updateMac(){
        String execName = "";
        String installerName = "";

        switch (ApiHelper.getInstance().getChannel()) {
            case Release -> {
                execName = "Good Management";
                installerName = ("/Library/Application Support/.goodmanagement/install.pkg");
            }
            case Beta -> {
                execName = "Good Management Beta";
                installerName = ("/Library/Application Support/.goodmanagement/install_beta.pkg");
            }
            case Alpha -> {
                execName = "Good Management Alpha";
                installerName = ("/Library/Application Support/.goodmanagement/install_alpha.pkg");
            }
        };

        // Matches the Mac folder from getWorkingDirectory, where download placed the package.
        String installerPath = System.getProperty("user.home").concat(installerName);

        // open -W waits until the installer application quits, and open -a then launches the
        // application by its name.
        String[] command = {"bash", "-c", String.format("open -W \"%s\" && open -a \"%s\"", installerPath, execName)};

        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (Exception e) {
            LogManager.error(e);
        }

        Platform.exit();
        System.exit(0);
    }

    private void updateLinux(){
        // Nothing is installed here directly: the update button and password field are shown on
        // the JavaFX thread, and the install starts when the button is pressed.
        Platform.runLater(
                () -> {
                    controller.btnUpdate.setVisible(true);
                    controller.btnUpdate.setOnAction(event -> {
                        // Read on the JavaFX thread at click time, before the work moves to a
                        // background task.
                        String password = controller.tfPassword.getText();
                        // Runs on the common pool so that waiting for dpkg does not block the
                        // JavaFX thread; UI changes from inside it go back through
                        // Platform.runLater.
                        CompletableFuture.runAsync(( ) -> {
                            Platform.runLater(
                                    () -> {
                                        controller.btnUpdate.setVisible(false);
                                        controller.lbInstallStatus.setVisible(true);
                                    }
                            );

                            // Every channel uses the same install.deb, matching the Linux branch
                            // of getFilePath.
                            String installerPath = System.getProperty("user.home").concat("/.goodmanagement/install.deb");

                            // dpkg installs the package, and only if that succeeds does the
                            // subshell start the installed application in the background.
                            String[] command = {"bash", "-c", String.format("sudo -S dpkg -i \"%s\" && (\"/opt/good-management/bin/Good Management\" & exit)", installerPath)};

                            try {
                                ProcessBuilder builder = new ProcessBuilder(command);

                                Process process = builder.start();
                                // sudo -S reads the password from stdin, so it never appears in the command line
                                try (OutputStream stdin = process.getOutputStream()) {
                                    stdin.write((password + "\n").getBytes(StandardCharsets.UTF_8));
                                }
                                // A non-zero exit, for example a rejected password or a dpkg
                                // error, restores the button so the user can try again without the
                                // application exiting; an exception instead is logged and falls
                                // through to exit.
                                if (process.waitFor() != 0) {
                                    Platform.runLater(
                                            () -> {
                                                controller.lbInstallStatus.setVisible(false);
                                                controller.btnUpdate.setVisible(true);
                                            }
                                    );
                                    return;
                                }
                            } catch (Exception e) {
                               LogManager.error(e);
                            }

                            Platform.exit();
                            System.exit(0);
                        });
                    });

                    controller.tfPassword.setVisible(true);
                }
        );
    }

    /**
     * The match is case-sensitive on the substrings win and mac, checked in that order; for
     * example, windows 11 gives Win, and any name with neither substring gives Linux.
     */
    private OperatingSystem parseOsName(String name){
        if(name.contains("win")){
            return OperatingSystem.Win;
        }
        else if (name.contains("mac")){
            return OperatingSystem.Mac;
        }
        return OperatingSystem.Linux;
    }

    /**
     * The per-system folder that holds downloaded installers; on Windows it depends on the AppData
     * environment variable.
     */
    private String getWorkingDirectory(){
        return switch (os) {
            case Win -> System.getenv("AppData").concat("\\.goodmanagement");
            case Mac -> System.getProperty("user.home").concat("/Library/Application Support/.goodmanagement");
            case Linux -> System.getProperty("user.home").concat("/.goodmanagement");
        };
    }

    /**
     * Only Windows and Mac have a separate file per channel; on Linux, every channel maps to
     * install.deb.
     */
    private String getFilePath(String workingDirectory){
        switch (os){
            case Win: {
                return switch (ApiHelper.getInstance().getChannel()) {
                    case Release -> workingDirectory.concat("\\install.msi");
                    case Beta -> workingDirectory.concat("\\install_beta.msi");
                    case Alpha -> workingDirectory.concat("\\install_alpha.msi");
                };
            }
            case Mac: {
                return switch (ApiHelper.getInstance().getChannel()) {
                    case Release -> workingDirectory.concat("/install.pkg");
                    case Beta -> workingDirectory.concat("/install_beta.pkg");
                    case Alpha -> workingDirectory.concat("/install_alpha.pkg");
                };
            }
            case Linux: {
                return switch (ApiHelper.getInstance().getChannel()) {
                    case Release, Beta, Alpha -> workingDirectory.concat("/install.deb");
                };
            }
        }
        // Only reached for an OperatingSystem value outside the three handled above.
        return "";
    }

    /**
     * A missing header gives 0 rather than an empty value.
     */
    private Long getContentLength(HttpResponse<?> response){
        HttpHeaders headers = response.headers();
        OptionalLong length = headers.firstValueAsLong("content-length");
        return length.isPresent()? length.getAsLong() : 0;
    }
}
