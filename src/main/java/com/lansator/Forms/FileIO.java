/*
 * Provides static helpers that store JavaRosa form definitions and filled-in instances as XML
 * files in two directories under external storage. Forms are read through FormInputStream into a
 * FormEntryController, with a fallback language. Instances are serialized from the controller's
 * FormDef to UTF-8 XML and written to disk, or read back and merged into the controller's form
 * tree. Call mkdirs before writing so that both directories exist. Most failures are logged under
 * FormManager.TAG and reported as false or null, while the loaders can throw FileNotFoundException
 * or XFormParseException.
 */
package com.lansator.Forms;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.IDataReference;
import org.javarosa.core.model.SubmissionProfile;
import org.javarosa.core.model.instance.FormInstance;
import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.core.model.instance.TreeReference;
import org.javarosa.core.model.util.restorable.RestoreUtils;
import org.javarosa.core.services.transport.payload.ByteArrayPayload;
import org.javarosa.core.util.UnregisteredLocaleException;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryModel;
import org.javarosa.model.xform.XFormSerializingVisitor;
import org.javarosa.model.xform.XFormsModule;
import org.javarosa.model.xform.XPathReference;
import org.javarosa.xform.parse.XFormParseException;
import org.javarosa.xform.parse.XFormParser;
import org.javarosa.xform.util.XFormUtils;

public class FileIO {
	
	/**
	 * Resolved once when the class loads; both directory constants below are built from this root.
	 */
	private static File extStorage = android.os.Environment.getExternalStorageDirectory();
    public static final String ROOT_FORMS      = String.format("%s/forms/def",extStorage.getPath());
    public static final String ROOT_INSTANCES  = String.format("%s/forms/ins",extStorage.getPath());

    /**
     * Picks the subtree to serialize: the submission profile's ref when the form declares a
     * profile with a ref, otherwise the path "/", so the whole instance is written.
     */
    private static IDataReference getSubmissionDataReference(FormEntryController fec)
    {
        FormDef formDef = fec.getModel().getForm();        
        SubmissionProfile p = formDef.getSubmissionProfile();
        return ((p != null)&&(p.getRef() != null)) ? p.getRef() : new XPathReference("/");   
    }
    
    /**
     * Example: formID 7 yields ROOT_FORMS + "/form7.xml"; there is no zero padding, so ids map
     * one-to-one to file names.
     */
    public static String deriveFormPath(Integer formID)
    {
        return String.format("%s/form%d.xml",ROOT_FORMS,formID);
    }
    /**
     * Example: instanceID 12 yields ROOT_INSTANCES + "/instance12.xml".
     */
    public static String deriveInstancePath(Integer instanceID)
    {
        return String.format("%s/instance%d.xml",ROOT_INSTANCES,instanceID);    
    }
    
    /**
     * The instances directory is attempted only when the forms directory already exists or was
     * just created. The result is true only when both steps succeed, and File.mkdirs also creates
     * any missing parent directories.
     */
    public static boolean mkdirs()
    {
    	boolean success = true; // assume success
    	File fdir = new File(ROOT_FORMS);
    	if (!fdir.exists()) { // make storage directory
    		success = fdir.mkdirs(); // keep track of success since subsequent operations depend on previous success
    	}
    	if (success) {
    		fdir = new File(ROOT_INSTANCES);
    		if(!fdir.exists()) { // make instances directory
    			success = fdir.mkdirs();
    		}
    	}
    	return success;
    }
    
    /**
     * FileWriter without an append flag replaces any existing content. The result is true only
     * when both write and flush succeed; a failure to close is logged but does not change the
     * result.
     */
    public static boolean writeFile(String path, String data) {
    	boolean success = false;
    	FileWriter fw = null;

        try {
        	Log.i(FormManager.TAG, String.format("Writing... %s",path));
            fw = new FileWriter(path);
            fw.write(data);            
            fw.flush();
            success = true;
        } catch(IOException ioe) {
			Log.e(FormManager.TAG, 
					String.format("Failed to write %s, exception=%s",path, ioe.getLocalizedMessage()));
        } finally {
        	if (fw != null) {
	            try {
	            	fw.close();
	        	} catch (IOException e) {
	    			Log.e(FormManager.TAG, 
	    					String.format("Failed to close %s, exception=%s",path, e.getLocalizedMessage()));                		
	        	}
        	}
        }          
        return success;
    }
    
    /**
     * Sizes the buffer from file.length() and loops because read may return fewer bytes than
     * requested, stopping early at end of stream. The bytes are decoded as UTF-8, and null is
     * returned if the file can't be opened or read.
     */
    public static String readFile(String path) {
    	File file = new File(path);
    	InputStream in = null;
    	String xml = null;
    	
    	try {
    		in = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            int offset = 0;
            int len = buf.length;
            
            while (offset < len) {
                int bytesRead = in.read(buf, offset, len-offset);
                if (bytesRead == -1) {
                    break;
                }
                offset += bytesRead;
            }
	        xml = new String(buf, "UTF-8");
    	} catch (FileNotFoundException fe) {
			Log.e(FormManager.TAG, String.format("readFile: failed, file not found(%s)",path));        		
    	} catch (IOException ioe) {
			Log.e(FormManager.TAG, String.format("readFile: failed, exception=%s",ioe.getLocalizedMessage()));        		
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(FormManager.TAG, "Err closing input stream in FileIO");
				}
			}
		}
            
    	return xml;
    }    
    /**
     * Serializes the controller's instance, limited to the subtree chosen by
     * getSubmissionDataReference, into a ByteArrayPayload. It then reads the payload into a buffer
     * sized by getLength with a single read call. The result is null when that read returns no
     * bytes or an IOException occurs.
     */
    public static String extractXMLInstanceData(FormEntryController fec) {
    	String result = null;
        XFormSerializingVisitor serializer = new XFormSerializingVisitor();        
		FormInstance instance;
		ByteArrayPayload payload;
		try {
			instance = fec.getModel().getForm().getInstance();
			payload = (ByteArrayPayload)serializer.createSerializedPayload(instance, getSubmissionDataReference(fec));
	    	InputStream is = payload.getPayloadStream();
	    	int len = (int) payload.getLength();
	    	byte[] data = new byte[len];
	    	int n = is.read(data, 0, len);
	    	if (n > 0) {
	    		result = new String(data, "UTF-8");
	    	}
		} catch (IOException e) {
			Log.e(FormManager.TAG, String.format("Failed to extract Instance data, exception=%s",e.getLocalizedMessage())); 
		}
          
        return result;
    }
    
    /**
     * Returns false without touching the file when serialization produced null.
     */
    public static boolean saveInstance(FormEntryController fec, String path) {
    	boolean success = false;
    	String data = extractXMLInstanceData(fec);
    	if (data != null) {
    		success = writeFile(path, data);
    	}
    	return success;
    }
    /**
     * Parses instance XML from a stream supplied and closed by the caller; this overload never
     * closes it.
     */
    public static FormInstance loadInstance(InputStream is) throws FileNotFoundException{
        FormInstance instance;
        try {
            instance = XFormParser.restoreDataModel(is, null);
        } catch (IOException e) {
            // unchecked, as a read failure was before restoreDataModel declared it
            throw new XFormParseException(e.getMessage());
        }
        return instance;    	
    }

    public static FormInstance loadInstance(String path) throws FileNotFoundException{
        File f = new File(path);
        
        // Opened before the try, so a missing file throws FileNotFoundException straight to the
        // caller; once opened, the stream is closed in finally whether parsing succeeds or fails.
        FileInputStream fis = new FileInputStream(f);
        FormInstance instance;
        try {
            instance = XFormParser.restoreDataModel(fis, null);
        } catch (IOException e) {
            throw new XFormParseException(e.getMessage());
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(FormManager.TAG, 
                        String.format("FormFileIO: error closing %s, exception=%s",
                                path,e.getLocalizedMessage()));
            }
        }

        return instance;     
    }
    
    /**
     * Parses instance XML held in memory; no checked exceptions are declared.
     */
    public static FormInstance loadInstance(byte[] data) {
        return XFormParser.restoreDataModel(data, null);
    }
    
    /**
     * Builds a FormDef from the stream and wraps it in a model and controller. If the requested
     * language is not registered with the form, the controller is switched to "en" instead.
     */
    public static FormEntryController loadForm(FormInputStream fis, String language) throws FileNotFoundException {
    	FormDef fd = XFormUtils.getFormFromInputStream(fis);
        
        FormEntryModel fem = new FormEntryModel(fd);
        FormEntryController fec = new FormEntryController(fem);
    	           
        try {
            Log.i(FormManager.TAG, String.format("loadForm: attempting to use language=%s", language));
            fec.setLanguage(language);            
        } catch (UnregisteredLocaleException e) {
            fec.setLanguage("en");
        }
        
        return fec;        
    }    

    /**
     * The path and replacement values go to FormInputStream. The stream is closed in finally even
     * when parsing throws; close errors are only logged.
     */
    public static FormEntryController loadForm(
    		String path, 
    		String language,
    		Stop.ReplacementValues replacementValues) throws FileNotFoundException {
        
    	FormInputStream fis = null;
    	FormEntryController fec = null;
    	try {
    		fis  = new FormInputStream(path, replacementValues);
            fec = loadForm(fis, language);
        } finally {
        	if (fis != null) {
        		try {
					fis.close();
				} catch (IOException e) {
		            Log.e(FormManager.TAG, 
		            		String.format("IOException while closing form %s, err=%s",
		            				path,e.getLocalizedMessage()));				}
        	}
        }
        return fec;
    }
    
    /**
     * Fills a copy of the form definition's template root from the loaded instance, then installs
     * it as the controller's instance root. It returns false and logs when either argument is
     * null, either root is null, the root names differ, or the FormDef is null.
     */
    public static boolean mergeInstance(FormEntryController fec, FormInstance fi)
    {
        boolean success = false; // assume fail for now
    	if (fec == null) {
    		Log.e(FormManager.TAG,"FormFileIO: mergeInstance requires a non-null FormEntryController");
    	} else if (fi == null) {
    		Log.e(FormManager.TAG,"FormFileIO: mergeInstance requires a non-null FormInstance");
    	} else {
            TreeElement instanceRoot = fi.getRoot();
            // populate runs on this copy, so the form's current root stays untouched until setRoot
            // replaces it after a successful merge.
            TreeElement formdefRoot = fec.getModel().getForm().getInstance().getRoot().deepCopy(true);
            if (instanceRoot == null) {
        		Log.e(FormManager.TAG,"FormFileIO: mergeInstance: instanceRoot is null");
            } else if (formdefRoot == null) {
        		Log.e(FormManager.TAG,"FormFileIO: mergeInstance: formdefRoot is null");
            } else {        
	            String instanceName = instanceRoot.getName();
	            String formdefName = formdefRoot.getName();
	            // Root element names must match; for example, an instance rooted at "survey" is
	            // refused for a form whose root is "visit".
	            if (FormUtil.isNotEqual(instanceName, formdefName)) {
	            	Log.e(FormManager.TAG,
	            			String.format("FormFileIO: mergeInstance: invalid attempt to load instance data from %s into %s",
	            			instanceName,formdefName));
	            } else {
	        		TreeReference levelRef = TreeReference.rootRef();
	        		levelRef.add(formdefName, TreeReference.INDEX_UNBOUND);
	                FormDef fd = fec.getModel().getForm();
	                if (fd == null) {
	            		Log.e(FormManager.TAG,"FormFileIO: mergeInstance: formdef is null");    	                	
	                } else {
		        		// Registers XFormsModule when RestoreUtils.xfFact is still unset, before
		        		// populate runs.
		        		if(RestoreUtils.xfFact == null) {
		        			new XFormsModule().registerModule();
		        		}
		        		formdefRoot.populate(instanceRoot, fd);
		                fec.getModel().getForm().getInstance().setRoot(formdefRoot);
		                // Re-applies the model's current language to the new tree; this is skipped
		                // when the model reports no languages.
		                if(fec.getModel().getLanguages() != null){
		                    fec.getModel().getForm().localeChanged(fec.getModel().getLanguage(),fec.getModel().getForm().getLocalizer());
		                }
		                success = true;
	                }
	            }
            }
    	}
        return success;
    }
}
