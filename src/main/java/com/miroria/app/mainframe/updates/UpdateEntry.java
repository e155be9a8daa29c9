package com.miroria.app.mainframe.updates;

class UpdateEntry
{
    final DanishDiag danishDiag;

    int
            major,
        minor,
        build;

    String path,
            description;

    UpdateEntry(DanishDiag danishDiag, String line)
    {
	    this.danishDiag = danishDiag;

        int
                start = 0,
                i = 0;
        while(start < line.length())
        {
            int slash = line.indexOf('\\', start);

            String field = (slash >= 0) ? line.substring(start, slash) : line.substring(start);
            // An empty field is skipped but still advances the field index, so a line like 1\\5
            // leaves minor at 0 and sets build to 5; any field after the fifth is ignored.
            if(field.length() > 0)
            {
                switch(i)
                {
                    case 0:
                        // Non-numeric text in one of the first three fields makes parseInt throw
                        // NumberFormatException out of the constructor.
                        this.major = Integer.parseInt(field);
                        break;

                    case 1:
                        this.minor = Integer.parseInt(field);
                        break;

                    case 2:
                        this.build = Integer.parseInt(field);
                        break;

                    case 3:
                        this.path = field;
                        break;

                    case 4:
                        this.description = field;
                        break;

                }
            }

            // With no further backslash, the last field has just been read; a trailing backslash
            // sets start to the line length, which ends the loop.
            if(slash < 0)
                break;
            start = slash + 1;
            i++;
        }
    }
}
