package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class Notifications {

    /** Hands on to android.app.Notification.Builder, on the "downloads" channel from API 26 on. */
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context ctx) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("downloads", "Downloads",
                        NotificationManager.IMPORTANCE_LOW);
                ctx.getSystemService(NotificationManager.class).createNotificationChannel(channel);
                builder = new Notification.Builder(ctx, "downloads");
            } else {
                builder = new Notification.Builder(ctx);
            }
        }

        public Builder setTitle(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setText(String text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public void setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
        }

        public Notification build() {
            return builder.build();
        }
    }
}
