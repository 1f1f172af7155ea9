// Stands in for the satellite data hosts (celestrak.org, satdata.example): a local HTTPS server on
// 127.0.0.1:443 that serves the sample files in stubs/server/data at the addresses listed in
// data/routes.txt and answers 404 to anything else. The JVM is pointed at it with
// -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=stubs/server/keystore.p12
// (password changeit). That keystore holds the server's self-signed certificate, made with:
//   keytool -genkeypair -alias dataserver -keyalg RSA -keysize 2048 -startdate "2000/01/01 00:00:00"
//     -validity 36500 -dname CN=satdata.example -ext SAN=dns:satdata.example,dns:celestrak.org
//     -keystore keystore.p12 -storetype PKCS12 -storepass changeit
// It builds its SQLite file with android.database.sqlite, so it runs under Robolectric.
package server;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DataServer {

    public static final String DIR = "stubs/server/";

    // The SatelliteInfo table exactly as AppDatabaseSatInfo_Impl creates it.
    public static final String SATELLITE_INFO_TABLE = "CREATE TABLE IF NOT EXISTS `SatelliteInfo` (`id` INTEGER NOT NULL, `name_alternate` TEXT, `name_official` TEXT, `country_origin` TEXT, `country_operator` TEXT, `owner` TEXT, `users` TEXT, `purpose` TEXT, `purpose_detailed` TEXT, `orbit_class` TEXT, `orbit_type` TEXT, `longitude` TEXT, `perigee` TEXT, `apogee` TEXT, `eccentricity` TEXT, `inclination` TEXT, `period` TEXT, `mass_launch` TEXT, `mass_dry` TEXT, `power` TEXT, `launch_date` TEXT, `expected_lifetime` TEXT, `contractor` TEXT, `contractor_country` TEXT, `launch_site` TEXT, `launch_vehicle` TEXT, `number_cospar` TEXT, `number_norad` TEXT, `comments_1` TEXT, `comments_2` TEXT, `comments_3` TEXT, PRIMARY KEY(`id`))";

    /**
     * Starts the server. If the port is taken, this server is already running (Robolectric loads
     * this class again for each sandbox, and test JVMs may run side by side) and the call returns.
     */
    public static synchronized void start() throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        File data = new File(DIR + "data");
        File built = Files.createTempDirectory("dataserver").toFile();
        built.deleteOnExit();
        final Map<String, File> routes = new HashMap<>();
        for (String line : Files.readAllLines(new File(data, "routes.txt").toPath())) {
            String[] route = line.trim().split("\\s+");
            if (route.length < 3 || route[0].startsWith("#")) continue;
            File file = new File(data, route[2]);
            if (route.length > 3) {
                file = build(route[3], file, new File(built, route[2] + "." + route[3]));
                file.deleteOnExit();
            }
            routes.put(route[0] + route[1], file);
        }

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            URI uri = exchange.getRequestURI();
            // The lookup key is the Host header without its port, the raw path and the raw query
            // exactly as sent. A request whose parameters come in another order or with other
            // escaping therefore gets 404 here, where a real data host parses the query.
            File file = routes.get(host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Only the status and length are sent, with no Content-Type header, unlike a real web
            // host, which labels the type of its responses.
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
    }

    /**
     * "zip": a zip holding the source file. "sqlite": an SQLite database (user_version 1) whose
     * SatelliteInfo table holds the source's '|'-separated rows; its first line names the columns
     * and an empty field is NULL.
     */
    public static File build(String kind, File source, File target) throws IOException {
        if ("zip".equals(kind)) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
                zip.putNextEntry(new ZipEntry(source.getName()));
                Files.copy(source.toPath(), zip);
                zip.closeEntry();
            }
        } else if ("sqlite".equals(kind)) {
            List<String> rows = Files.readAllLines(source.toPath());
            String[] columns = rows.get(0).split("\\|", -1);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.execSQL(SATELLITE_INFO_TABLE);
            for (String row : rows.subList(1, rows.size())) {
                String[] fields = row.split("\\|", -1);
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    values.put(columns[i], fields[i].isEmpty() ? null : fields[i]);
                }
                db.insertOrThrow("SatelliteInfo", null, values);
            }
            db.setVersion(1);
            db.close();
        }
        return target;
    }
}
