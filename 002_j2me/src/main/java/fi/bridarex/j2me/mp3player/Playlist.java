/*
 * Holds an ordered list of Track entries with a numeric id and a name, and turns the whole list
 * into a byte array and back for the record store. serialize writes the id, the name, a track
 * count and then each track's bytes with a length prefix. deserialize reads the same layout back
 * and rebuilds each Track with the list's id. It adds tracks through addTrack, so whether
 * duplicates survive loading depends on Settings.allowDuplicates at load time.
 */
package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.utils.ElementIterator;
import fi.bridarex.j2me.utils.VectorList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Playlist extends VectorList{

       /**
        * Id of the special list that PlaylistManager keeps first; its tracks are played ahead of
        * the rest of the queue.
        */
       public static final int FAST_TRACK = -10;
        /**
         * Id of a list never saved; PlaylistManager.savePlaylist replaces it with the record ID
         * the list gets in the store.
         */
        public static final int DEFAULT_LIST = -1;
        /** Uniquie id*/
        int id;
        /** Name */
        String name;

       public Playlist(int id,String name){
        Logger.getInstance("");
        this.id=id;
        this.name=name;
        }

        /**
         * Lists made this way get DEFAULT_LIST, so their first save creates a new record and
         * assigns the real id.
         */
        public Playlist(String name){
        Logger.getInstance("");
        this.id= DEFAULT_LIST;
        this.name=name;
        }


        public final int getId(){
          return id;
        }

        public final String getName(){
          return name;
        }

      

        public final boolean containsTrack(Track track){
            return super.contains(track);
        }

        public final boolean addTrack(Track track){
            // With duplicates disallowed, an existing track is skipped. The result tells whether
            // the track was added.
            if(!Settings.allowDuplicates && containsTrack(track)){
                return false;
            }
            add(track);
            return true;
        }

        

        /**
         * Layout: int id, UTF name, int track count, then for each track an int length followed by
         * that many bytes from Track.toBytes. On an IOException the trace is printed and the bytes
         * written so far are returned.
         */
        public final byte[] serialize(){
            ByteArrayOutputStream bar=new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bar);
            try{
                dout.writeInt(id);
                dout.writeUTF(name);
                dout.writeInt(size());
                ElementIterator it=iterator();
                while(it.hasNext()){
                  Track file=(Track)it.next();
                  byte[] data = file.toBytes();
                  dout.writeInt(data.length);
                  dout.write(data,0,data.length);
                }
                dout.close();
                bar.close();
            }catch(IOException e){
              e.printStackTrace();
            }
           return bar.toByteArray();
       }

       /**
        * Reads the layout written by serialize; a short or malformed array raises IOException from
        * the DataInputStream reads.
        */
       public static Playlist deserialize(byte[] fileData) throws IOException{
            ByteArrayInputStream bar=new ByteArrayInputStream(fileData);
            DataInputStream din = new DataInputStream(bar);
            int id=din.readInt();
            String name=din.readUTF();
            Playlist playlist = new Playlist(id,name);
            int filecount=din.readInt();
            for(int i=0;i<filecount;i++){
              int filesize=din.readInt();
              byte[] fileInfo = new byte[filesize];
              din.read(fileInfo,0,fileInfo.length);
              Track pf = new Track(fileInfo,id);
              // The position is the list's size before the add, so tracks get 0, 1, 2 in record
              // order.
              pf.setPosition(playlist.size());
              playlist.addTrack(pf);
            }
            din.close();
            bar.close();
            return playlist;
        }

}
