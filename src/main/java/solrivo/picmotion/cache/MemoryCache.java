/*
 * In-memory LRU bitmap cache keyed by string and bounded by the summed byte size of its bitmaps.
 * put adds the new bitmap's size, then evicts the least recently accessed entries until the total
 * fits. remove recycles the bitmap it drops.
 */
package solrivo.picmotion.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import solrivo.picmotion.log.Logger;

public class MemoryCache {
    private Map<String, Bitmap> cache= Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10,1.5f,true));//Last argument true for LRU ordering
    /**
     * Running byte total, kept in step by put, remove, clear and trimming.
     */
    private long currentSize = 0;
    private long maxSize = 1000000;

    /**
     * With a 256 MB heap limit the cap is about 25.6 MB.
     */
    public MemoryCache(){
        //use 10% of available heap size
        setMaxSize(Runtime.getRuntime().maxMemory()/10);
    }

    private void trimToMaxSize(){
        Logger.logInfo("MemoryCache", "cache size="+currentSize+" length="+cache.size());
        // Evicts from the head of the iteration, which access order makes the least recently used
        // entry, and stops once the total is at or below maxSize. A single entry larger than the
        // cap ends up evicted along with everything else.
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iterator=cache.entrySet().iterator();//least recently accessed item will be the first one iterated
            while(iterator.hasNext()){
                Map.Entry<String, Bitmap> entry=iterator.next();
                currentSize-=sizeOf(entry.getValue());
                iterator.remove();
                if(currentSize<=maxSize)
                    break;
            }
            Logger.logInfo("MemoryCache", "Clean cache. New size "+cache.size());
        }
    }

    long sizeOf(Bitmap value){
        if(value == null)
            return 0;

        // Bytes per row times rows: a 200x200 ARGB_8888 bitmap takes 800 x 200 = 160000 bytes.
        return value.getRowBytes() * value.getHeight();
    }

    public Bitmap get(String id){
        Bitmap bm = null;
        try{
            if(!cache.containsKey(id))
                return null;
            bm = cache.get(id);
        }catch(NullPointerException ex){
            return null;
        }
        return bm;
    }

    public void clear() {
        cache.clear();
        currentSize = 0;
    }

    public void setMaxSize(long maxSize){
        this.maxSize= maxSize;

        Logger.logInfo("MemoryCache", "MemoryCache will use up to "+ this.maxSize / 1024. / 1024.+"MB");
    }

    public void put(String id, Bitmap bm){

        try{
            if(cache.containsKey(id))
                currentSize -= sizeOf(cache.get(id));
            cache.put(id,bm);
            currentSize += sizeOf(bm);
            trimToMaxSize();
        } catch(Throwable th){
            th.printStackTrace();
        }
    }


    /**
     * Entries whose bitmap is null or already recycled stay in the map.
     */
    public void remove(String id){
        Bitmap bitmap = cache.get(id);
        if(bitmap != null && !bitmap.isRecycled()){

            currentSize -= sizeOf(bitmap);
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
            cache.remove(id);
        }
    }
}
