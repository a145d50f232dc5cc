package unnamed;

import org.apache.http.HttpEntity;
import org.apache.http.HttpInetConnection;
import org.apache.http.conn.BasicManagedEntity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;

/**
 * Network helpers for the download thread.
 */
public final class NetUtils {
    private NetUtils() {
    }

    /**
     * The address of the server whose connection delivers the entity, read before its content is
     * consumed (the connection is released after that).
     */
    public static InetAddress getRemoteAddress(HttpEntity entity) throws IOException {
        Object conn = null;
        if (entity instanceof BasicManagedEntity) {
            try {
                Field field = BasicManagedEntity.class.getDeclaredField("managedConn");
                field.setAccessible(true);
                conn = field.get(entity);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (!(conn instanceof HttpInetConnection)) {
            throw new IOException("No open connection behind " + entity);
        }
        return ((HttpInetConnection) conn).getRemoteAddress();
    }
}
