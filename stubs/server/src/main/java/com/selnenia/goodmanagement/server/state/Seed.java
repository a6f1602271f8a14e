package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.server.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The seed file: the plainest data a login needs (a tenant, its organisations with their colours,
 * levels with their permissions, terminals, users with passwords, one release, the organisations'
 * settings). Read at start from the file named by -Dstub.seed=..., or else from seed.json on the
 * classpath (stubs/server/src/main/resources/seed.json). Everything else is created through the program.
 */
public class Seed {
    public List<Tenant> tenants;
    public List<Organization> organizations;
    public List<TerminalLevel> levels;
    /** The permissions each level gives its positions (by the level's id). */
    public List<OrgschemeLevel> orgschemeLevels;
    /** The colour of each organisation in the charts (by the organisation's id). */
    public List<OrgschemeOrganization> orgschemeOrganizations;
    public List<Terminal> terminals;
    public List<User> users;
    public List<Release> releases;
    public List<SettingsOrganization> organizationSettings;

    public static String load() throws IOException {
        String file = System.getProperty("stub.seed");
        Seed seed;
        String source;
        if (file != null && !file.isBlank()) {
            try (Reader reader = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
                seed = Json.GSON.fromJson(reader, Seed.class);
            }
            source = file;
        } else {
            try (InputStream stream = Seed.class.getResourceAsStream("/seed.json")) {
                if (stream == null) {
                    throw new IOException("seed.json not found on the classpath");
                }
                seed = Json.GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Seed.class);
            }
            source = "classpath:seed.json";
        }
        seed.apply();
        return source;
    }

    private void apply() {
        synchronized (Store.LOCK) {
            insertAll(Store.tenants(), tenants);
            insertAll(Store.organizations(), organizations);
            insertAll(Store.levels(), levels);
            insertAll(Store.table(OrgschemeLevel.class), orgschemeLevels);
            insertAll(Store.table(OrgschemeOrganization.class), orgschemeOrganizations);
            insertAll(Store.terminals(), terminals);
            insertAll(Store.users(), users);
            insertAll(Store.releases(), releases);
            insertAll(Store.table(SettingsOrganization.class), organizationSettings);
        }
    }

    private static <T extends Entity> void insertAll(Table<T> table, List<T> rows) {
        if (rows != null) {
            rows.forEach(table::insert);
        }
    }
}
