/*
 * Shows and updates a single status-bar notification that opens a given activity when tapped.
 * mostrarNotificacion must run first, since it sets the manager and builder the other methods
 * reuse; the update methods do nothing while the builder is null. All methods use notification id
 * 1, so each call replaces or removes that same notification.
 */
package com.raltelor.welot;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

public class MostrarNotificacion {

	private NotificationManager nm;
	private CharSequence titulo;
	private CharSequence descripcion;
	private CharSequence textoEstado;
	private int icono_small;
	private int icono_large;
	private Context context;
	
	private Class cl;
	
	public MostrarNotificacion(Context context,
			CharSequence descripcion,
			CharSequence textoEstado,
			int icono_small,int icono_large,Class cl){
		this.context = context;
		this.descripcion = descripcion;
		this.textoEstado = textoEstado;
		this.icono_small = icono_small;
		this.icono_large = icono_large;
		this.cl = cl;
	}
	
	private Notification.Builder builder;
	 
	@SuppressLint("NewApi")
	public void mostrarNotificacion()
	  {
	    Intent notificationIntent = new Intent(context, cl);
	    // Brings an existing instance of the target activity forward instead of starting another.
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

	    @SuppressWarnings("deprecation")
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    //Obtenemos una referencia al Servicio de Notificaciones
	    String ns = Context.NOTIFICATION_SERVICE;
	    nm = (NotificationManager) context.getSystemService(ns);

	    Resources res = context.getResources();
	    builder = new Notification.Builder(context);

	    // The title is textoEstado and the body descripcion; auto-cancel off keeps the
	    // notification after a tap.
	    builder.setContentIntent(contentIntent)
	                    .setSmallIcon(icono_small)
	                    .setLargeIcon(BitmapFactory.decodeResource(res, icono_large))
	                    .setWhen(System.currentTimeMillis())
	                    .setAutoCancel(false)
	                    .setContentTitle(textoEstado)
	                    .setContentText(descripcion);

	    Notification notificacion = builder.getNotification();

	    //Usamos un ID (1) para poder cambiar el texto mas adelate
	    nm.notify(1, notificacion);
	  }
	
	public void cancelar(){
		 nm.cancel(1);
	}
	
	@SuppressLint("NewApi")
	public void actualizarNotificacion(String texto){
		if(builder!=null){
		// Clearing vibration and defaults makes this update silent even after sonvibNotificacion
		// turned on sound.
		builder.setContentText(texto).setVibrate(null).setDefaults(0);
	    Notification notificacion = builder.getNotification();
	    nm.notify(1, notificacion);
		}
	}
	@SuppressLint("NewApi")
	public void sonvibNotificacion(String texto){
		// Starts with a 500 ms wait, then alternates on and off: four 500 ms vibrations separated
		// by 500 ms pauses.
		long[] pattern = {500,500,500,500,500,500,500,500,500,};
		if(builder!=null){
			builder.setDefaults( Notification.DEFAULT_SOUND ).setVibrate(pattern).setContentText(texto);
	    Notification notificacion = builder.getNotification();
	    nm.notify(1, notificacion);
		}
	}
}
