/*
 * Drives a serial device from an Android screen through native code. The open button passes the
 * typed path to a native method that returns a file descriptor, wraps it in input and output
 * streams, and starts a polling reader. While the descriptor is set, the reader reads up to 64
 * bytes about once a second and posts each non-empty chunk as a message with code 1. The
 * main-thread handler then appends that text to the view. Sending writes the typed text's bytes;
 * closing calls native close and clears all three fields.
 */
package net.f3322.szbaijie.serialport;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "SerialPort";
    private FileInputStream mFileInputStream = null;
    private FileOutputStream mFileOutputStream = null;
    /**
     * Volatile so the reader thread sees close clearing it, since its loop runs only while this is
     * non-null.
     */
    private volatile FileDescriptor mFd = null;
    EditText sendData,path;
    TextView recevice;

    Thread thread;

    /**
     * Created during construction on the main thread, so messages are handled there and the text
     * view is never touched from the reader thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String ss = (String) msg.obj;
                Log.d("test",ss);
                recevice.append(ss);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sendData = findViewById(R.id.send);
        recevice = findViewById(R.id.recevice);
        path = findViewById(R.id.path);

        // Only built here; open starts it by wrapping it in a new Thread, whose run delegates to
        // this one.
        thread = new Thread() {
            public void run() {
                while (mFd!=null) {
                    if (mFileInputStream != null) {

                        int ret = 0;
                        byte[] receiveData = new byte[64];

                        try {
                            // Returns the byte count, or -1 at end of stream, in which case
                            // nothing is posted and the loop still sleeps and retries.
                            ret = mFileInputStream.read(receiveData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                        if (ret >= 0 && ret < receiveData.length) {
                            receiveData[ret] = 0;
                        }
                        // For example, reading 5 bytes posts a 5-character string decoded with the
                        // platform default charset.
                        if (ret > 0) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = new String(receiveData, 0, ret);
                            handler.sendMessage(message);
                        }
                    }
                    try {
                        // An interrupt is only logged, so the loop keeps going until mFd is
                        // cleared.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        close(null);
        super.onDestroy();
    }

    public void open(View view) {
        // A second press while a descriptor is open does nothing, so only one reader runs per open
        // descriptor.
        if (mFd==null) {
            mFd = openPath(path.getText().toString());
            if (mFd == null) {
                Log.e(TAG, "native open returns null");
                return;
            }
            mFileInputStream = new FileInputStream(mFd);
            mFileOutputStream = new FileOutputStream(mFd);
            new Thread(thread).start();
        }
    }

    public void send(View view) {
        if (mFileOutputStream!=null) {

            try {
                // An IOException is logged and returns early, skipping the success log.
                mFileOutputStream.write(sendData.getText().toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Log.e(TAG, "send ok");
        }
    }

    public void close(View view) {
        // Native close runs before the fields are cleared; the reader stops at its next check of
        // mFd.
        close();
        mFileInputStream = null;
        mFileOutputStream = null;
        mFd = null;
    }

    public native FileDescriptor open();
    public native FileDescriptor openPath(String path);

    public native void close();

    static {
        // Loaded at class initialization, before any native method here can be called.
        System.loadLibrary("native-lib");
    }
}
