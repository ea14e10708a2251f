// A stand-in of the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** The values of a YAML file, read when it is created, and defaults for the keys that the file lacks. */
public class FileConfiguration
{
	private final File file;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	public FileConfiguration(File file)
	{
		this.file = file;
		try
		{
			if (file.exists())
			{
				Map<String, Object> loaded = new Yaml().load(Files.readString(file.toPath()));
				if (loaded != null)
				{
					values.putAll(loaded);
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public boolean contains(String path)
	{
		return values.containsKey(path) || defaults.containsKey(path);
	}

	public void addDefault(String path, Object value)
	{
		defaults.put(path, value);
	}

	public String getString(String path)
	{
		Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
		return value == null ? null : value.toString();
	}

	public FileConfiguration options()
	{
		return this;
	}

	/** With true, save writes the defaults of the keys that the file lacks too. */
	public FileConfiguration copyDefaults(boolean value)
	{
		copyDefaults = value;
		return this;
	}

	public void save()
	{
		Map<String, Object> saved = new LinkedHashMap<>(values);
		if (copyDefaults)
		{
			defaults.forEach(saved::putIfAbsent);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try
		{
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml(options).dump(saved));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
