/*
 * Holds one DocumentBase and derives other resource objects from it. The constructors either build
 * and reload a new ModelDocument, or take a ResourceBlock: one that is already a DocumentBase is
 * used as is, and any other block has its seven fields copied into a freshly reloaded
 * ModelDocument. createImageData copies those same fields into a PlcLRecord built from the held
 * document's color source and tag. The two template methods pass only the document's state to a
 * new document.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.runtime.ColorSource;
import com.aspose.imaging.internal.types.TypeHelper;

public class DocumentHandler
{
	private DocumentBase _document;

	public DocumentHandler()
	{
		this(true, true);
	}

	public DocumentHandler(boolean skipFirstResource, boolean skipSecondResource)
	{
		_document = new ModelDocument(ColorSource.getDefault(), skipFirstResource, skipSecondResource);
		_document.reload();
		// The color source is set again after reload, so the document ends with the default source
		// whatever reload did to it.
		_document.setColorSource(ColorSource.getDefault());
	}

	public DocumentHandler(ResourceBlock resourceBlock)
	{
		// A block that is already a DocumentBase is kept by reference, so changes made through the
		// handler and through the caller's reference reach the same object.
		DocumentBase existingResource = TypeHelper.safeCast(resourceBlock, DocumentBase.class);
		if (existingResource == null)
		{
			//Cloning resource block
			ModelDocument document = new ModelDocument();
			document.reload();
			copyProperties(document, resourceBlock);
			_document = document;
		}
		else
			_document = existingResource;
	}

	public final DocumentBase getDocument()
	{
		return _document;
	}

	public final void setDocument(DocumentBase value)
	{
		_document = value;
	}

	public final PlcLRecord createImageData()
	{
		PlcLRecord imageDataResource = new PlcLRecord(_document.getColorSource(), _document.getTag());
		copyProperties(imageDataResource, _document);
		return imageDataResource;
	}

	public final ModelDocument createTemplate()
	{
		ModelDocument document = new ModelDocument();
		// Only the state carries over; the name, id, type, flags, descriptor, padding and data
		// that copyProperties moves are left at the new document's own values.
		document.setState(_document.getState());
		return document;
	}

	public final ModelCopyDocument createSecondaryTemplate()
	{
		ModelCopyDocument document = new ModelCopyDocument();
		document.setState(_document.getState());
		return document;
	}

	/**
	 * Name, id, type, flags, descriptor, padding and data go from source to target.
	 */
	private static void copyProperties(ResourceBlock target, ResourceBlock source)
	{
		target.setName(source.getName());
		target.setResourceId(source.getResourceId());
		target.setType(source.getType());
		target.setFlags(source.getFlags());
		target.setDescriptor(source.getDescriptor());
		target.setPadding(source.getPadding());
		target.setData(source.getData());
	}
}
