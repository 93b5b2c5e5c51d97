package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;

/**
 * Модель данных для действия "Забрать с продажи"
 */
public class TakeFromSaleModel extends PutArtefactModel
{
    /**
     * Пакет: Запрос забрать артефакт с продажи
     */
    private static final int PAKET_TAKE = 62181;                   // Пакет запроса забрать артефакт с продажи

    /**
     * Пакет: Запрос артефактов (свои артефакты на продажу)
     */
    private static final int PAKET_TAKE_FROM_SALE_ITEMS = 1611;    // Пакет запроса артефактов (свои артефакты на продажу)

    /**
     * Конструктор модели данных
     *
     * @param buildingModel ссылка на здание из которого запрашиваем данные
     */
    public TakeFromSaleModel(BuildingModel buildingModel)
    {
        super(buildingModel);
    }

    /**
     * Reuses PutArtefactModel and only swaps the packets. The list is the player's own artefacts
     * on sale, and the action takes one back from sale.
     */
    @Override
    protected int getListCommand()
    {
        return PAKET_TAKE_FROM_SALE_ITEMS;
    }

    @Override
    protected int getActionCommand()
    {
        return PAKET_TAKE;
    }
}
