/*
 * Drives load by reading one id per line from a fixed file and, for each id, starting a thread
 * that requests a fixed local page with that id, pausing 100 ms between starts.
 */
package ces.workflow.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PressTest {

    public static void main(String args[]){

        File file = new File("f:/ids.txt");
        try(LineNumberReader lnr = new LineNumberReader(new FileReader(file))){
            String id = null;
            while((id=lnr.readLine()) != null){
                // Each thread is started and never joined, so main can finish reading while
                // requests are still running.
                new Thread(new PressTest().getConn(id)).start();
                Thread.sleep(100);
            }
        }catch(Exception ex){
            ex.printStackTrace();

        }
    }


    public PressTest.UrlConn getConn(String id){
        return new UrlConn(id);
    }

/**
 * An inner, non-static class, so each instance is created through a PressTest object, as getConn
 * does.
 */
public class UrlConn implements Runnable{
        private String id;
        public UrlConn(String id){
            this.id = id;
        }
        public void run(){
            try{
                System.out.println("连接::http://localhost:8080/coflowExample/test/checkout.jsp?wid="+id+"&userid=test1");
                    URL url =   new URL("http://localhost:8080/coflowExample/test/checkout.jsp?wid="+id+"&userid=test1");
                    URLConnection urlConn = url.openConnection();
                    urlConn.connect();
                    InputStream in = urlConn.getInputStream();
                    // Only the first byte of the response is read before the stream is closed;
                    // failures are printed, not rethrown.
                    in.read();
                    in.close();
                }catch(MalformedURLException ex){
                ex.printStackTrace();
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
    }
}
