package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/**
 * Task run in two phases: b() builds a zip of logs under external files, then c() queues it for
 * upload only if the file exists, and always reschedules the owner.
 */
class c extends b.b_2
{

    final b owner;
    /**
     * The most bytes of log files that go into the zip.
     */
    final int limit;
    final Date from;
    final Date to;
    final String url;
    final String token;
    final boolean force;
    File zip;

    c(b owner, int limit, Date from, Date to, String url, String token, boolean force)
    {
        owner.super();
        this.owner = owner;
        this.limit = limit;
        this.from = from;
        this.to = to;
        this.url = url;
        this.token = token;
        this.force = force;
    }

    @Override
    public void b()
    {
        if(!com.xiaomi.channel.commonutils.file.c.d())
        	return;

        try
        {
            // Returns early when external storage is unavailable or the folder can't be made; a
            // null external files dir gives the relative path "null/.logcache".
            File folder = new File(owner.b_3.getExternalFilesDir(null) + "/.logcache");
            folder.mkdirs();

            if(!folder.isDirectory())
            	return;

            a zipper = new a();
            zipper.a(limit);
            zip = zipper.a(owner.b_3, from, to, folder);
        }
        catch(NullPointerException e)
        {
        }
    }

    @Override
    public void c()
    {
        // Queued only when the zip was produced; a failed or skipped b() leaves a null.
        if(zip != null && zip.exists())
            owner.a.add(owner.new c(url, token, zip, force));
        b.access$3100(owner, 0L);
    }
}
