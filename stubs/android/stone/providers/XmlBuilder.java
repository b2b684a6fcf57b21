// Stands in for the payment SDK class stone.providers.XmlBuilder.
package stone.providers;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an object as XML, one element per field (the root named after classes[0]), and reads such
 * XML back into classes[0].
 */
public class XmlBuilder {

    public XmlBuilder(Context context) {
    }

    public String serializeObject(Class[] classes, Object object) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        write(serializer, classes[0].getSimpleName(), object);
        serializer.endDocument();
        return writer.toString();
    }

    public Object deserializeXml(Class[] classes, String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        return read(parser, classes[0]);
    }

    private void write(XmlSerializer serializer, String tag, Object value) throws Exception {
        serializer.startTag(null, tag);
        if (value instanceof String) {
            serializer.text((String) value);
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                write(serializer, item.getClass().getSimpleName(), item);
            }
        } else if (value != null) {
            for (Field field : value.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    write(serializer, field.getName(), field.get(value));
                }
            }
        }
        serializer.endTag(null, tag);
    }

    private Object read(XmlPullParser parser, Type type) throws Exception {
        if (type == String.class) {
            return parser.nextText();
        }
        if (type instanceof ParameterizedType) {
            List<Object> list = new ArrayList<>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                list.add(read(parser, ((ParameterizedType) type).getActualTypeArguments()[0]));
            }
            return list;
        }
        Constructor<?> constructor = ((Class<?>) type).getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            Field field = ((Class<?>) type).getDeclaredField(parser.getName());
            field.setAccessible(true);
            field.set(object, read(parser, field.getGenericType()));
        }
        return object;
    }
}
