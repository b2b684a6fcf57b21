package br.com.pellelio.flexpag.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Static helpers for Android runtime permissions. Every request uses REQUEST_CODE_PERMS, so a
 * single result handler can match all of them.
 */
public abstract class PermissionUtil
{

    // esta constante deve ser definida em cada activity que utiliza o
    // sistema de permissoers. esta permissao devera ser utilizada para
    // todas as solicitacoes de permissoes de qualquer seguranca, para evitar
    // criar artibutos demais, deixaremos fixo o valor no inicio do sistema
    public static final int REQUEST_CODE_PERMS = 409;
    
    // ao criar uma nova permissao pedir para inserir aqui
    public static final String[] INITIAL_PERMS =
    		{
    				Manifest.permission.ACCESS_FINE_LOCATION,
    				Manifest.permission.ACCESS_COARSE_LOCATION,
    				Manifest.permission.WRITE_EXTERNAL_STORAGE,
    				Manifest.permission.READ_PHONE_STATE
    		};
    
    public static void init(Activity activity)
    {    
    	
    	// Runtime requests exist only from API 23 (M). Below that, permissions are granted at
    	// install, so nothing is asked.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
        	
    		if(!hasPermissions(activity, INITIAL_PERMS))
    		{
    			
    			activity.requestPermissions(INITIAL_PERMS, REQUEST_CODE_PERMS);
    			
    		}

        }
    	
    }

    /**
     * True only if every permission is granted. It stops at the first missing one, and returns
     * true when called with no permissions.
     */
    public static boolean hasPermissions(Context context, String...perms)
	{

		boolean success = true;

		for (String perm : perms)
		{

			if (!(success = hasPermission(context, perm)))
			{
				
				break;
				
			}

		}

		return success;

	}

    @TargetApi(android.os.Build.VERSION_CODES.M)
	public static boolean hasPermission(Context context, String perm)
	{
    	
		// Below API 23 a permission counts as granted without checking.
		boolean success = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M;

		if (!success)
		{

			success = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;

		}

		return success;

	}

    /**
     * On API 23 and up this always asks, without first checking what is already granted.
     */
    public static void request(Activity activity, String...permissions)
    {
          	
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
    		
        	ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMS);
        	
        }
    	
    }
   
}
