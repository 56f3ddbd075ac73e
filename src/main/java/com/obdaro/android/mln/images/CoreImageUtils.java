/*
 * Keeps the app's splash image and tablet logo as files in a cache directory, downloads fresh
 * copies, and decodes them into bitmaps. Downloads flow from OkNetwork's response through its body
 * source into a LocalImageStore, which writes the bytes to a fixed file, and the stored file is
 * read back and emitted. Cache reads look the file up when subscribed and decode it with a
 * BitmapDecoder. When nothing is usable they yield an absent Optional instead of an error. Reads
 * and updates run on the RxJava io scheduler, while hasCachedSplash and the clear methods run on
 * the caller's thread.
 */
package com.obdaro.android.mln.images;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.obdaro.mlndata.network.OkNetwork;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Facilitates loading/caching of images.
 */
public class CoreImageUtils {

  public static final String TAG = CoreImageUtils.class.getSimpleName();
  private static final boolean DEBUG = false;
  /**
   * Returns the body's source unread, and DefaultImageStore's write reads and closes it. The two
   * flags only feed the debug log: network, cache or both (a conditional hit) answered.
   */
  private static Func1<Response, Source> RESPONSE_TO_SOURCE_MAP = new Func1<Response, Source>() {
    @Override
    public Source call(Response response) {
      boolean hasNetworkResponse = response.networkResponse() != null;
      boolean hasCachedResponse = response.cacheResponse() != null;
      Timber.d("hasNetwork: %b hasCache:%B", hasNetworkResponse, hasCachedResponse);

      return response.body().source();
    }
  };
  private final BitmapDecoder bitmapDecoder;
  private final LocalImageStore imageStore;
  private final OkNetwork network;

  /**
   * Wraps cacheRoot in DefaultImageStore, so both images live directly in that directory under
   * fixed names.
   */
  public CoreImageUtils(@NonNull File cacheRoot, @NonNull BitmapDecoder decoder, OkNetwork network) {
    this(new DefaultImageStore(cacheRoot), decoder, network);
  }

  public CoreImageUtils(@NonNull LocalImageStore imageStore, @NonNull BitmapDecoder decoder, OkNetwork network) {
    bitmapDecoder = decoder;
    this.imageStore = imageStore;
    this.network = network;
  }

  private Observable<Optional<File>> getSplashImageObservable() {
    // defer checks the store at each subscription, on the io scheduler, rather than once on the
    // calling thread when the observable is built.
    return Observable.defer(new Func0<Observable<Optional<File>>>() {
      @Override
      public Observable<Optional<File>> call() {
        return Observable.just(imageStore.getSplashImage());
      }
    });
  }

  private Observable<Optional<File>> getTabletLogoObservable() {
    return Observable.defer(new Func0<Observable<Optional<File>>>() {
      @Override
      public Observable<Optional<File>> call() {
        return Observable.just(imageStore.getTabletLogo());
      }
    });
  }

  /**
   * Checks the file on the calling thread and looks only at existence and readability, not at
   * whether it decodes.
   */
  public boolean hasCachedSplash() {
    return imageStore.getSplashImage().isPresent();
  }

  public Observable<Optional<Bitmap>> getTabletLogoFromCache() {

    return getTabletLogoObservable()
        .map(OPT_FILE_TO_OPT_BITMAP_MAP(bitmapDecoder))
        .subscribeOn(Schedulers.io());
  }


  public Observable<Optional<Bitmap>> getSplashLogoFromCache() {
    return getSplashImageObservable().map(OPT_FILE_TO_OPT_BITMAP_MAP(bitmapDecoder))
        .subscribeOn(Schedulers.io());

  }

  public Observable<File> updateTabletLogo(@NonNull String logoUrl) {
    // Argument checks run when the method is called, not when subscribed. This one throws
    // IllegalArgumentException, while updateSplashLogo's checkState throws IllegalStateException
    // for the same empty URL.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(logoUrl), "Must specify a tablet logo url for update");
    return network.getUrl(logoUrl)
        .map(RESPONSE_TO_SOURCE_MAP)
        .map(new Func1<Source, File>() {
          @Override
          public File call(Source source) {
            Timber.d("Storing image resource");
            // The store can return without writing, for example when the cache directory cannot be
            // made. So the file is read back, and a missing one becomes MissingImageException,
            // which reaches subscribers as onError.
            imageStore.storeTabletLogo(source);
            final Optional<File> tabletLogo = imageStore.getTabletLogo();
            if (!tabletLogo.isPresent()) {
              throw new MissingImageException("Tablet logo missing after store");
            }
            return tabletLogo.get();
          }
        })
        .subscribeOn(Schedulers.io());
  }

  public Observable<File> updateSplashLogo(@NonNull String logoUrl) {
    Preconditions.checkState(!Strings.isNullOrEmpty(logoUrl), "Must specify a splash url for update");
    return network.getUrl(logoUrl)
        .map(RESPONSE_TO_SOURCE_MAP)
        .map(new Func1<Source, File>() {
          @Override
          public File call(Source source) {

            Timber.d("Storing image resource");
            imageStore.storeSplashImage(source);
            final Optional<File> splashImage = imageStore.getSplashImage();
            if (!splashImage.isPresent()) {
              throw new MissingImageException("Splash image missing after store");
            }
            return splashImage.get();
          }
        }).subscribeOn(Schedulers.io());
  }

  public void clearSplashLogo(){
    final Optional<File> splashImage = imageStore.getSplashImage();
    if(splashImage.isPresent()){
      // Does nothing when no valid file exists; the boolean result of delete is not used.
      splashImage.get().delete();
    }
  }
  public void clearTabletLogo(){
    final Optional<File> tabletLogo = imageStore.getTabletLogo();
    if(tabletLogo.isPresent()){
      tabletLogo.get().delete();
    }
  }


  /**
   * Builds a mapper bound to one decoder. It yields absent when no file is present, when the
   * decoder throws IOException (logged) or when it returns null, while runtime exceptions pass
   * through as onError.
   */
  private static Func1<Optional<File>, Optional<Bitmap>>
  OPT_FILE_TO_OPT_BITMAP_MAP(final BitmapDecoder fetcher) {
    return new Func1<Optional<File>, Optional<Bitmap>>() {
      @Override
      public Optional<Bitmap> call(Optional<File> fileOptional) {
        Optional<Bitmap> result = Optional.absent();
        if (fileOptional.isPresent()) {
          try {
            final Bitmap bitmap = fetcher.open(fileOptional.get());
            result = Optional.fromNullable(bitmap);
          } catch (IOException e) {
            Timber.e(e, "Unable to open image from disk");
          }
        }
        return result;
      }
    };
  }



  public static class PicassoBitmapDecoder implements BitmapDecoder{
    private Picasso instance;

    public PicassoBitmapDecoder(Picasso instance) {
      this.instance = instance;
    }

    @Override
    public Bitmap open(File input) throws IOException {
      // get() decodes synchronously, and Picasso refuses it on the main thread, so this must run
      // on a background thread such as the io scheduler. NO_STORE and NO_CACHE keep the bitmap out
      // of Picasso's memory cache both ways, so every call decodes from disk. RGB_565 drops alpha
      // and uses two bytes per pixel.
      return instance.load(input)
          .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
          .config(Bitmap.Config.RGB_565)
          .get();
    }
  }



  public static class MissingImageException extends RuntimeException {
    public MissingImageException(String detailMessage) {
      super(detailMessage);
    }

  }

  private static class DefaultImageStore implements LocalImageStore {
    /**
     * Since TAG is the simple class name, the files are "CoreImageUtils.tablet_logo" and
     * "CoreImageUtils.splash_image" under cacheRoot.
     */
    protected final static String TABLET_LOGO_FILE = TAG + ".tablet_logo";
    protected final static String SPLASH_FILE = TAG + ".splash_image";
    private final File tabletLogoFile;
    private final File splashFile;

    /**
     * Only builds the paths; nothing is created or checked until a store or lookup call.
     */
    public DefaultImageStore(File cacheRoot) {
      tabletLogoFile = new File(cacheRoot, TABLET_LOGO_FILE);
      splashFile = new File(cacheRoot, SPLASH_FILE);
    }

    @Override
    public Optional<File> getSplashImage() {
      return tryFileExistsAndValid(splashFile);
    }

    @Override
    public Optional<File> getTabletLogo() {
      return tryFileExistsAndValid(tabletLogoFile);
    }

    @Override
    public void storeSplashImage(Source content) {
      writeContentToFile(content, splashFile);
    }

    @Override
    public void storeTabletLogo(Source content) {
      writeContentToFile(content, tabletLogoFile);
    }

    private Optional<File> tryFileExistsAndValid(File file) {
      return isValidCacheFile(file) ? Optional.of(file) : Optional.<File>absent();
    }

    /**
     * A directory or an unreadable file at the path counts as no image, so lookups then report
     * absent.
     */
    private boolean isValidCacheFile(@NonNull File file) {
      return file.exists() && file.isFile() && file.canRead();
    }


    private static void writeContentToFile(Source content, File cacheLocation) {
      // An unusable directory is only logged; nothing is written and no exception is thrown.
      // The content, a response body, is closed either way.
      if (!makeValidCacheFile(cacheLocation)) {
        Timber.e("Caching failed due to invalid cache directory: " + cacheLocation);
        Util.closeQuietly(content);
      } else {
        BufferedSink sink = null;
        try {
          sink = Okio.buffer(Okio.sink(cacheLocation));
          // writeAll reads the source until it is exhausted, so the whole body is transferred
          // during this call.
          sink.writeAll(content);

        } catch (FileNotFoundException e) {
          // Opening can still fail after the directory check, e.g. when a directory sits at the
          // file's own path. Both failures become unchecked exceptions so they travel through the
          // Rx map as onError.
          throw new RuntimeException("File should be valid", e);

        } catch (IOException e) {
          throw new RuntimeException("Could not write data to file", e);

        } finally {
         Util.closeQuietly(content);
         // sink stays null if opening the file threw. Closing writes the last buffered bytes, so a
         // close failure fails the write too.
         if(sink != null){
           try {
             sink.close();
           } catch (IOException e) {
             throw new RuntimeException("Could not write data to file", e);
           }
         }
        }
      }
    }

    private static boolean makeValidCacheFile(File location) {
      // Only the parent directory is checked and created; the file itself is created by the sink
      // when writing starts.
      File parent = location.getParentFile();
      boolean validDirectory = isValidDirectory(parent);

      if (!validDirectory) {
        // mkdirs also creates missing ancestors, and the directory is checked again because being
        // created does not prove it is readable and writable.
        validDirectory = parent.mkdirs() && isValidDirectory(parent);
      }
      return validDirectory;
    }

    private static boolean isValidDirectory(File directory) {
      // Both read and write access are required, since the file is written into this directory and
      // later read back.
      return directory != null &&
             directory.exists() &&
             directory.isDirectory() &&
             directory.canRead() &&
             directory.canWrite();
    }

  }

  public interface BitmapDecoder {
    /**
     * Provides a bitmap for a file.
     * - Should be called in a background thread.
     * - Throws exception if bitmap is not available.
     *
     * @param input a source file to decode to the bitmap.
     * @return the decoded bitmap
     * @throws java.io.IOException if bitmap cannot be loaded
     */
    Bitmap open(File input) throws IOException;
  }

  /**
   * DefaultImageStore is the implementation the File constructor uses, and the other constructor
   * accepts any implementation.
   */
  public interface LocalImageStore {
    /**
     * Returns the splash image (if present)
     *
     * @return a file containing the splash image (if present).
     */
    Optional<File> getSplashImage();

    /**
     * returns the tablet logo image (if present).
     *
     * @return a file containing the tablet logo image (if present)
     */
    Optional<File> getTabletLogo();

    /**
     * Stores a splash image
     *
     * @param content a source for the image.
     */
    void storeSplashImage(Source content);

    /**
     * Stores the tablet logo image
     *
     * @param content a source for the tablet logo image
     */
    void storeTabletLogo(Source content);
  }
}
